package com.cydelor.plutussdk.activity

import androidx.appcompat.app.AppCompatActivity

// The ad SDK's full-screen hosts (app-logo splash, ad container, native splash). The app's
// open-ad rules check for them so that no open ad shows over an ad; this build's ad networks show
// their ads as dialogs, so nothing starts these.

open class AdAppLogoActivity : AppCompatActivity()

open class AdContainerActivity : AppCompatActivity()

open class AdNativeSplashActivity : AppCompatActivity()

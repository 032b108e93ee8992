package com.melnetor.gallery.version2

import android.app.Activity
import com.cydelor.base.album.Property

/** The gallery view without the face tab. */
class GalleryLayoutEx(activity: Activity, property: Property) : GalleryLayout(activity, property, false)

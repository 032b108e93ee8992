/*
 * Ad-show monitor listener whose state-change callback does nothing.
 */
package com.cydelor.home.detail

import adshow.AdShowMonitor

class NoOpListener : AdShowMonitor.Listener {

    override fun onStateChanged() {

    }
}

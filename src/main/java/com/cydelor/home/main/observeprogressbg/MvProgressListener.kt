package com.cydelor.home.main.observeprogressbg

/** Which background video job a tap on home's progress bar goes back to. */
interface MvProgressListener {
    fun onFaceCombine()
    fun onCombineEdit()
}

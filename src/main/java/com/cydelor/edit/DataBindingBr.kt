package com.cydelor.edit

/** Property ids of the edit data-binding classes (notifyPropertyChanged). */
object DataBindingBr {
    const val _all = 0
    const val loadingState = 1
    const val musicPanel = 2
    const val progressState = 3
}

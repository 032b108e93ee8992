/*
 * Supplies the host activity's ViewModelStore, so ViewModels are shared at activity scope.
 */
package com.cydelor.home.main.fragment

class ActivityViewModelStoreProvider(
    private val fragment: androidx.fragment.app.Fragment
) : () -> androidx.lifecycle.ViewModelStore {
    override fun invoke(): androidx.lifecycle.ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}

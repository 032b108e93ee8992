package com.cydelor.base.other

/**
 * Load state of one downloadable resource (template package), keyed by its file name.
 */
enum class ResourceState {
    NOT_LOADED,
    LOADING,
    LOAD_SUCCESS,
    LOAD_FAILED
}

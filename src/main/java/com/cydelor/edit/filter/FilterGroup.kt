package com.cydelor.edit.filter

/** A named group of filters. */
class FilterGroup : FilterItem() {
    var filterList: List<FilterItem>? = null
}

/*
 * Labels a style: showName if set, else groupName, else an empty string.
 */
package com.cydelor.home.guide

internal fun StyleBean.name(): String {
    return showName ?: groupName ?: ""
}

/*
 * Function type for a no-argument action, plus a default doing nothing.
 */
package com.cydelor.home.detail

typealias NoOpAction = () -> Unit

val noOpAction: NoOpAction = {}

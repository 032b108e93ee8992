/*
 * Index change callback with an empty body; any index is accepted and ignored.
 */
package com.cydelor.edit.aiphoto

private object PreviewIndexChangedLambda : (Int) -> Unit {
    override fun invoke(index: Int) {
    }
}

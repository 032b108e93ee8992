/*
 * Routes a click on slot 4 to one of two callbacks, depending on whether imagePath is null or
 * empty.
 */
package com.cydelor.edit.aiphoto

internal class EmptyImageCheckAction(
    private val imagePath: String?,
    private val onEmpty: (Int) -> Unit,
    private val onFilled: (Int) -> Unit,
) : Function0<Unit> {
    override operator fun invoke() {
        if (imagePath.isNullOrEmpty()) {
            onEmpty(4)
        } else {
            onFilled(4)
        }
    }
}

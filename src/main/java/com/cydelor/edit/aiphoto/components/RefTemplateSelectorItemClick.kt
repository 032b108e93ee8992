/*
 * Binds one template to a click callback, so invoking it reports that template.
 */
package com.cydelor.edit.aiphoto.components

private class RefTemplateSelectorItemClick(
    private val onClick: (RefTemplateInfo) -> Unit,
    private val item: RefTemplateInfo,
) {
    operator fun invoke() = onClick(item)
}

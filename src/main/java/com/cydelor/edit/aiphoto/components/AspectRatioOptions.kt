/*
 * Supplies fixed lists of ImageRatio choices for a ratio picker, each pairing a ratio label with
 * an icon, a selected icon and a size pair. buildOptions returns one of two four-item lists,
 * chosen by isEnhancePrompt. buildAllOptions returns a five-item list, which getDefaultOptions and
 * getFallbackOptions both return unchanged. Every call builds a new list with new ImageRatio
 * instances.
 */
package com.cydelor.edit.aiphoto.components

import app.editor.effect.ImageRatio
import com.cydelor.edit.EditResourceIds

/**
 * The 9:16, 3:4 and 1:1 entries are written out three times in this object, so a change to one of
 * them must be repeated in each list.
 */
object AspectRatioOptions {
    /**
     * Returns four ratios in the order 9:16, 3:4, a third entry, then 1:1. The third entry is 2:3
     * when isEnhancePrompt is true and 4:5 otherwise. The other three entries are identical in
     * both branches.
     */
    fun buildOptions(isEnhancePrompt: Boolean): List<ImageRatio> {
        // In every entry, size holds the ratio's two numbers in reverse order: "3:4" gives 4 to 3
        // and "2:3" gives 3 to 2. The square entry uses 10 to 10 rather than 1 to 1.
        return if (isEnhancePrompt) {
            // 包含 2:3
            listOf(
                ImageRatio(
                    ratio = "9:16",
                    drawable = EditResourceIds.ratio9to16Icon,
                    size = 16 to 9,
                    selectedDrawable = EditResourceIds.ratio9to16SelectedIcon
                ),
                ImageRatio(
                    ratio = "3:4",
                    drawable = EditResourceIds.ratio3to4Icon,
                    size = 4 to 3,
                    selectedDrawable = EditResourceIds.ratio3to4SelectedIcon
                ),
                ImageRatio(
                    ratio = "2:3",
                    drawable = EditResourceIds.ratio2to3Icon,
                    size = 3 to 2,
                    selectedDrawable = EditResourceIds.ratio2to3SelectedIcon
                ),
                ImageRatio(
                    ratio = "1:1",
                    drawable = EditResourceIds.ratio1to1Icon,
                    size = 10 to 10,
                    selectedDrawable = EditResourceIds.ratio1to1SelectedIcon
                )
            )
        } else {
            // 包含 4:5
            listOf(
                ImageRatio(
                    ratio = "9:16",
                    drawable = EditResourceIds.ratio9to16Icon,
                    size = 16 to 9,
                    selectedDrawable = EditResourceIds.ratio9to16SelectedIcon
                ),
                ImageRatio(
                    ratio = "3:4",
                    drawable = EditResourceIds.ratio3to4Icon,
                    size = 4 to 3,
                    selectedDrawable = EditResourceIds.ratio3to4SelectedIcon
                ),
                ImageRatio(
                    ratio = "4:5",
                    drawable = EditResourceIds.ratio4to5Icon,
                    size = 5 to 4,
                    selectedDrawable = EditResourceIds.ratio4to5SelectedIcon
                ),
                ImageRatio(
                    ratio = "1:1",
                    drawable = EditResourceIds.ratio1to1Icon,
                    size = 10 to 10,
                    selectedDrawable = EditResourceIds.ratio1to1SelectedIcon
                )
            )
        }
    }

    // 完整集合（含 4:3 与 16:9）
    fun buildAllOptions(): List<ImageRatio> {
        // This list has neither 2:3 nor 4:5 and adds 4:3 and 16:9 after 1:1. The same reversal
        // applies, so "16:9" maps to size 9 to 16 and "4:3" to 3 to 4.
        return listOf(
            ImageRatio(
                ratio = "9:16",
                drawable = EditResourceIds.ratio9to16Icon,
                size = 16 to 9,
                selectedDrawable = EditResourceIds.ratio9to16SelectedIcon
            ),
            ImageRatio(
                ratio = "3:4",
                drawable = EditResourceIds.ratio3to4Icon,
                size = 4 to 3,
                selectedDrawable = EditResourceIds.ratio3to4SelectedIcon
            ),
            ImageRatio(
                ratio = "1:1",
                drawable = EditResourceIds.ratio1to1Icon,
                size = 10 to 10,
                selectedDrawable = EditResourceIds.ratio1to1SelectedIcon
            ),
            ImageRatio(
                ratio = "4:3",
                drawable = EditResourceIds.ratio4to3Icon,
                size = 3 to 4,
                selectedDrawable = EditResourceIds.ratio4to3SelectedIcon
            ),
            ImageRatio(
                ratio = "16:9",
                drawable = EditResourceIds.ratio16to9Icon,
                size = 9 to 16,
                selectedDrawable = EditResourceIds.ratio16to9SelectedIcon
            )
        )
    }

    // 默认展示（与完整集合一致）
    fun getDefaultOptions(): List<ImageRatio> = buildAllOptions()

    // 兜底展示（与默认一致）
    fun getFallbackOptions(): List<ImageRatio> = buildAllOptions()
}

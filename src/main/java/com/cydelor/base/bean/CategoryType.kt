package com.cydelor.base.bean

/**
 * Template categories as the server numbers them (TemplateItem.category, TemplateExtra.category).
 * 103 and 105 are both face fusion; 105 is compared by number where it is needed.
 */
enum class CategoryType(val value: Int) {
    DYNAMIC(101),
    FACEFUSION(103),
    FACEDRIVEN_ALG(104),
    FACEDRIVEN(106),
    LIVEPORTRAIT(111)
}

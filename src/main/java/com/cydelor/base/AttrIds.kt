/*
 * Republishes the CircleRingView styleable array and its attribute indexes as @JvmField fields, so
 * Java reads them as plain static fields.
 */
package com.cydelor.base

/**
 * Styleable attribute ids that the base module's custom views read.
 */
object AttrIds {
    @JvmField
    val CircleRingView: IntArray = R.styleable.CircleRingView
    @JvmField
    val CircleRingView_crStrokeColor = R.styleable.CircleRingView_crStrokeColor
    @JvmField
    val CircleRingView_crSolidColor = R.styleable.CircleRingView_crSolidColor
    @JvmField
    val CircleRingView_crStrokeWidth = R.styleable.CircleRingView_crStrokeWidth
    @JvmField
    val CircleRingView_crRadius = R.styleable.CircleRingView_crRadius
}

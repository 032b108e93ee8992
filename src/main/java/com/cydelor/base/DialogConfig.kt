package com.cydelor.base

/**
 * Resource ids that the base module's dialogs and save screens read by name.
 */
object DialogConfig {
    @JvmField val ic_save_watermark = R.drawable.ic_save_watermark
    @JvmField val ic_save_ai_watermark = R.drawable.ic_save_ai_watermark
    @JvmField val ic_ai_watermark = R.drawable.ic_ai_watermark
}

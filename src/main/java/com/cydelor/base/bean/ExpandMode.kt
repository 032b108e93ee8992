package com.cydelor.base.bean

/** How the AI expand editor grows the photo: by a chosen proportion, or freely placed. */
enum class ExpandMode {
    EXPAND_PROPORTION_MODE,
    EXPAND_FREE_MODE
}

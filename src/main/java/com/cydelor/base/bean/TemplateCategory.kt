package com.cydelor.base.bean

import com.cydelor.base.constance.Const

/** Face templates: a face swap / fusion of the user's photo into the template. */
fun Int.isAiFace(): Boolean = when (this) {
    Const.CATEGORY_TYPE_FACE, Const.CATEGORY_FACE_FUSION, Const.CATEGORY_MULTI_FACE_FUSION,
    Const.CATEGORY_TENCENT_FACE_SWAP_SINGEL, Const.CATEGORY_TENCENT_FACE_SWAP_DOUBLE,
    Const.CATEGORY_OWN_FACE_SWAP, Const.CATEGORY_AIGC_ROOP_FACESWAP -> true
    else -> false
}

/** AI video templates, made by the AI video editor ("/edit/aiphoto_ai_video_hug"). */
fun Int.isAiVideo(): Boolean = when (this) {
    Const.CATEGORY_FACE_DRIVEN_ALG, Const.CATEGORY_TENCENT_DRIVEN, Const.CATEGORY_LIVE_PORTRAIT,
    Const.CATEGORY_AIVIDEO_LTX, Const.CATEGORY_GX_AIVIDEO -> true
    else -> false
}

/** MV templates, made in the template editor ("/edit/combineedit"). */
fun Int.isMv(): Boolean = this == Const.CATEGORY_TYPE_MV

@JvmName("isAiFaceCategory")
fun isAiFace(category: Int): Boolean = category.isAiFace()

@JvmName("isAiVideoCategory")
fun isAiVideo(category: Int): Boolean = category.isAiVideo()

package com.cydelor.ai.constants

/** Error codes of the face-fusion (photo face swap) service, answered in the envelope's `c`. */
enum class TencentErrorCode(val code: Int, val message: String) {
    NO_FACE_DETECTED(40001, "no face detected"),
    FACE_AREA_INVALID(40002, "face area too small or invalid"),
    FEATURE_POINT_THRESHOLD_ERROR(40003, "face feature points below threshold"),
    FEATURE_POINT_OUTSIDE_ERROR(40004, "face feature points outside the image"),
    TEMPLATE_INVALID(40005, "template invalid");

    companion object {
        @JvmStatic
        fun of(code: Int): TencentErrorCode? = values().firstOrNull { it.code == code }
    }
}

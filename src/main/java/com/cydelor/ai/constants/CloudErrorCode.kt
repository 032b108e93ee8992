package com.cydelor.ai.constants

/** Error codes the AI cloud server answers in the envelope's `c` for face problems of the input. */
enum class CloudErrorCode(val code: Int, val message: String) {
    NO_FACE_DETECTED(30001, "no face detected"),
    FACE_ANGLE_ERROR(30002, "face angle not supported"),
    MULTIPLE_FACES(30003, "more than one face"),
    IMAGE_INVALID(30004, "image invalid");

    companion object {
        @JvmStatic
        fun of(code: Int): CloudErrorCode? = values().firstOrNull { it.code == code }
    }
}

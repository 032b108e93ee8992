package com.cydelor.ai.image2video

/**
 * The kind of image-to-video job an Image2VideoTask runs; it picks the create call.
 */
enum class P2Type {
    AiPhoto,
    AiPhotoV2,
    AiPhotoV3,
    GoogleVeo,
    AiSequenceVideo,
    AiVideoLtx,
    GXAiVideo,
    AiVideoUnify
}

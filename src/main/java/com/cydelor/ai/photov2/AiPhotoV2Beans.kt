package com.cydelor.ai.photov2

import com.cydelor.ai.base.BaseModel

/** One face found by the v2 face-key task: its key and the image it came from. */
data class FaceInfo(
    var faceKey: String? = null,
    var imageUrl: String? = null
)

/** A v2 face-key task's state and, once done, the faces found. */
data class FaceKeyResultV2(
    var taskId: String? = null,
    var status: Int = 0,
    var faceKeys: List<String>? = null,
    var faceInfos: List<FaceInfo>? = null
)

/** Reply of queryFaceKeyTaskV2: `{"c","m","d":FaceKeyResultV2}`. */
class FaceKeyResultBeanV2 : BaseModel<FaceKeyResultV2>()

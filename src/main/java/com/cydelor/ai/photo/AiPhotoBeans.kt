package com.cydelor.ai.photo

import com.cydelor.ai.base.AiCancelResponse
import com.cydelor.ai.base.BaseModel

/** An AI photo job: status 0 queued, 1 running, 2 done, 3 failed, 4 cancelled; [resultUrls] once done. */
data class AiPhotoData(
    var jobId: String? = null,
    var status: Int = 0,
    var progress: Int = 0,
    var resultUrls: List<String>? = null,
    var errorCode: Int = 0,
    var errorMsg: String? = null
)

/** Reply of createAiPhotoTask(V2) / queryAiPhotoTask: `{"c","m","d":AiPhotoData}`. */
class AiPhotoResult : BaseModel<AiPhotoData>()

/** Reply carrying one string, the created task's id: `{"c","m","d":"taskId"}`. */
class StringResponse : BaseModel<String>()

/** The picture check's verdict. */
data class PictureDetectData(
    var taskId: String? = null,
    var status: Int = 0,
    var pass: Boolean = false,
    var faceNum: Int = 0,
    var gender: String? = null,
    var reason: String? = null
)

/** Reply of queryPictureDetectTask: `{"c","m","d":PictureDetectData}`. */
class PictureDetectResponse : BaseModel<PictureDetectData>()

/** The created face-key task. */
data class FaceKeyTaskData(var taskId: String? = null)

/** Reply of createFaceKeyTask(V2): `{"c","m","d":{"taskId"}}`. */
class FaceKeyTaskBean : BaseModel<FaceKeyTaskData>()

/** A face-key task's state and, once done, the keys of the faces found. */
data class FaceKeyResult(
    var taskId: String? = null,
    var status: Int = 0,
    var faceKey: String? = null,
    var faceKeys: List<String>? = null
)

/** Reply of queryFaceKeyTask: `{"c","m","d":FaceKeyResult}`. */
class FaceKeyResultBean : BaseModel<FaceKeyResult>()

/** A trained photo model (lora): its id, state and progress. */
data class CreateModelData(
    var loraId: String? = null,
    var status: Int = 0,
    var progress: Int = 0
)

/** Reply of createAiPhotoModel: `{"c","m","d":CreateModelData}`. */
class CreateModelResult : BaseModel<CreateModelData>()

/** Reply of queryAiPhotoModels: `{"c","m","d":[CreateModelData]}`. */
class CreateModelResultList : BaseModel<List<CreateModelData>>()

/** A custom video template job. */
data class CustomModelData(
    var taskId: String? = null,
    var status: Int = 0,
    var progress: Int = 0,
    var templateId: String? = null
)

/** Reply of the template create / query calls: `{"c","m","d":CustomModelData}`. */
class CustomModelResponse : BaseModel<CustomModelData>()

/** Reply of cancelTemplate: `{"c","m","d":true}`. */
class CancelResponse : AiCancelResponse()

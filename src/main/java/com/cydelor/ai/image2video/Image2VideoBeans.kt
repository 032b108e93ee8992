package com.cydelor.ai.image2video

import com.cydelor.ai.base.AiCancelResponse
import com.cydelor.ai.base.AiTaskResponse
import com.cydelor.ai.base.BaseModel

/**
 * Reply of the image-to-video, text-to-video and video-HD create / query endpoints:
 * `{"c","m","d":{taskId,status,progress,videoUrl}}`.
 */
class DanceVideoResponse : AiTaskResponse()

/** Reply of the image-to-video cancel endpoints: `{"c","m","d":true}`. */
class CancelDanceVideoResponse : AiCancelResponse()

/** One pose sequence a dance video can follow. */
data class PoseSequence(
    var poseSequenceId: String? = null,
    var name: String? = null,
    var coverUrl: String? = null
)

/** Reply of getAllPoseSequenceId: `{"c","m","d":[PoseSequence]}`. */
class PoseSequenceResultResponse : BaseModel<List<PoseSequence>>()

/** Whether a picture can be animated: [pass], the number of faces found and, if not, why. */
data class PictureDetectData(
    var pass: Boolean = false,
    var faceNum: Int = 0,
    var reason: String? = null
)

/** Reply of the image-to-video picture check: `{"c","m","d":{pass,faceNum,reason}}`. */
class PictureDetectResponse : BaseModel<PictureDetectData>()

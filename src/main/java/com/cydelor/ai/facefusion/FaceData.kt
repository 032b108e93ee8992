package com.cydelor.ai.facefusion

/** One face of a face swap request: the template face [faceId] and the uploaded [imageUrl] that replaces it. */
data class FaceData(var faceId: String = "", var imageUrl: String = "")

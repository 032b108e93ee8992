package com.cydelor.edit.aiphoto

/**
 * The route /edit/aiphotograph_ai_video_edit: the Compose twin of [AiPhotographEditActivity], which
 * is the video-from-photos editor [AiPhotoVideoHugComposeAct].
 */
class AiPhotographEditComposeAct : AiPhotoVideoHugComposeAct()

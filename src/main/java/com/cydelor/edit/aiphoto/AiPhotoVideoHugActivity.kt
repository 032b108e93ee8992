package com.cydelor.edit.aiphoto

/**
 * The route /edit/aiphoto_ai_video_hug_original: the video-from-photos editor of the view-based
 * screen, which is [AiPhotographEditActivity] (its pieces call that screen's members).
 */
class AiPhotoVideoHugActivity : AiPhotographEditActivity()

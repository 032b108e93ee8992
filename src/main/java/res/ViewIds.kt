package res

import gallery.R

/** View ids of the gallery screen's bottom bar. */
object ViewIds {
    @JvmField val feedbackButton = R.id.gallery_feedback_button
    @JvmField val actionStub = R.id.gallery_action_stub
    @JvmField val faceNotice = R.id.gallery_face_notice
    @JvmField val confirm = R.id.gallery_confirm
    @JvmField val adStub = R.id.gallery_ad_stub
    @JvmField val adContainer = R.id.gallery_ad_container
}

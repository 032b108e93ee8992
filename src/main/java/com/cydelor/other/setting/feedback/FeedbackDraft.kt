package com.cydelor.other.setting.feedback

import android.app.Activity
import android.os.SystemClock

/**
 * The feedback being written: its text, contact email and attached images, and how long the page
 * was in front while it was written (resume / pause).
 */
class FeedbackDraft(activity: Activity) {
    private val page = activity.javaClass.simpleName
    private var content: String = ""
    private var email: String = ""
    private var attachments: List<String> = emptyList()
    private var resumedAt = 0L
    private var editMillis = 0L

    fun setContent(value: String) { content = value }
    fun setEmail(value: String) { email = value }
    fun setAttachments(value: List<String>) { attachments = value }
    fun getContent(): String = content
    fun getEmail(): String = email
    fun getAttachments(): List<String> = attachments
    fun getEditSeconds(): Long = (editMillis + if (resumedAt > 0) SystemClock.elapsedRealtime() - resumedAt else 0) / 1000

    fun resume() {
        resumedAt = SystemClock.elapsedRealtime()
    }

    fun pause() {
        if (resumedAt > 0) editMillis += SystemClock.elapsedRealtime() - resumedAt
        resumedAt = 0
    }

    override fun toString(): String = "FeedbackDraft($page, ${content.length} chars, ${attachments.size} images)"
}

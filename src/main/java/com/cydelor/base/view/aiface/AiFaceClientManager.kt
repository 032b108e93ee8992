package com.cydelor.base.view.aiface

import android.content.Context
import com.cydelor.ai.base.AiApiFactory
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.aigc.style.AIGCClient
import com.cydelor.ai.emoVideo.EmoVideoClient
import com.cydelor.ai.facefusion.photoswap.TencentPhotoFaceSwapClient
import com.cydelor.ai.image2video.Image2VideoClient
import com.cydelor.ai.liveportrait.LivePortraitClient
import com.cydelor.ai.swapface.SwapFaceClient

/**
 * The app-wide AI clients, built once on first use and shared by every screen, so a screen that
 * comes back finds its running task in the client. [init] must run before a client is asked for.
 */
object AiFaceClientManager {
    private var appContext: Context? = null
    private var image2Video: Image2VideoClient? = null
    private var swapFace: SwapFaceClient? = null
    private var tencentPhotoSwap: TencentPhotoFaceSwapClient? = null
    private var aigc: AIGCClient? = null
    private var emoVideo: EmoVideoClient? = null
    private var livePortrait: LivePortraitClient? = null

    @JvmStatic
    fun init(context: Context) {
        if (appContext == null) appContext = context.applicationContext ?: context
    }

    /**
     * [client] while it still talks to the app's current AI host; a new one from [build] once the
     * host setting changed.
     */
    private fun <T : BaseAiClient> current(client: T?, build: () -> T): T =
        client?.takeIf { it.host == AiApiFactory.resolveHost("") } ?: build()

    private fun context(): Context =
        appContext ?: throw IllegalStateException("AiFaceClientManager.init was not called")

    /** The image-to-video client; the AI host is the app's own host setting. */
    @JvmStatic
    @Synchronized
    fun image2VideoClient(): Image2VideoClient =
        current(image2Video) { Image2VideoClient(context(), "") }.also { image2Video = it }

    /** The face swap client (createSwapFace). */
    @JvmStatic
    @Synchronized
    fun swapFaceClient(): SwapFaceClient =
        current(swapFace) { SwapFaceClient(context(), "") }.also { swapFace = it }

    /** The photo face swap / face fusion client of the face-fusion service. */
    @JvmStatic
    @Synchronized
    fun tencentPhotoFaceSwapClient(): TencentPhotoFaceSwapClient =
        current(tencentPhotoSwap) { TencentPhotoFaceSwapClient(context(), "") }.also { tencentPhotoSwap = it }

    /** The AIGC style client (AI photo templates and AI tools). */
    @JvmStatic
    @Synchronized
    fun aigcClient(): AIGCClient =
        current(aigc) { AIGCClient(context(), "") }.also { aigc = it }

    /** The face-driven (emo) video client. */
    @JvmStatic
    @Synchronized
    fun emoVideoClient(): EmoVideoClient =
        current(emoVideo) { EmoVideoClient(context(), "") }.also { emoVideo = it }

    /** The live portrait client. */
    @JvmStatic
    @Synchronized
    fun livePortraitClient(): LivePortraitClient =
        current(livePortrait) { LivePortraitClient(context(), "") }.also { livePortrait = it }
}

/*
 * Starts, polls and cancels remote video jobs. Each public method launches a coroutine on the
 * scope inherited from AiFaceServer and returns at once. Most hand their arguments, this server,
 * the user id and the context to a matching run function. Only cancelAiPhotoTask builds its
 * request inline: it signs a seconds timestamp, posts the task id as JSON through AigcApiService
 * and reports the outcome to the callback cast to Image2VideoCallback. The internal accessors and
 * toJsonValue make the service, the device values and a JSON converter available anywhere in the
 * module.
 */
package com.cydelor.ai.image2video

import aiface.AiFace
import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.base.AigcApiService
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import signing.SignUtil
import kotlin.coroutines.cancellation.CancellationException

open class Image2VideoServer(
    private val mContext: Context,
    private val mService: AigcApiService
) : AiFaceServer(mContext, mService) {

    companion object {
        private var screenWith = 0
    }

    /**
     * Exposes the constructor's service to subclasses; aigcService below returns the same instance
     * for module-internal callers.
     */
    protected fun getService() = mService
    internal fun aigcService() = mService
    /**
     * The appVersion name returns getDeviceType() and apiKey returns getDeviceId(), matching how
     * cancelAiPhotoTask passes deviceType as appVersion and deviceId as platForm.
     */
    internal fun appVersion() = getDeviceType()
    internal fun apiKey() = getDeviceId()

    /**
     * Converts maps and lists into JSON objects and arrays; unsupported types become null.
     */
    internal fun toJsonValue(value: Any?): Any? {
        // Recurses through nested collections, so mapOf("a" to listOf(1, mapOf("b" to true)))
        // becomes {"a":[1,{"b":true}]}; only String, Number and Boolean leaves pass through
        // unchanged.
        return when(value) {
            is String, is Number, is Boolean -> value
            is Map<*,*> -> JSONObject().apply {
                // Entries with non-String keys are skipped. An unsupported value turns into null,
                // and org.json's put with a null value leaves that key out of the object.
                value.forEach { (k, v) ->
                    if (k is String) put(k, toJsonValue(v))
                }
            }
            is List<*> -> JSONArray().apply {
                // An unsupported element is put as null, so it still takes its slot and later
                // elements keep their indexes.
                value.forEach { put(toJsonValue(it)) }
            }
            else -> null
        }
    }

    /**
     * Returns before any request is made. The launch passes the arguments to runCreateAiPhotoTask
     * by position, in a different order from this signature, so a change to either list must keep
     * the two aligned.
     */
    open fun createAiPhotoTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrl: String,
        userLevel: Int = 0,
        poseSequenceId: String,
        deviceToken: String,
        videoRatio: String,
        ifTest: Boolean = false,
        enhance: Boolean = false,
        prompt: String? = null
    ) {
        getScope().launch {
            runCreateAiPhotoTask(signkey, poseSequenceId, imageUrl, userLevel, deviceToken, videoRatio, enhance, prompt, ifTest, this@Image2VideoServer, userid, context)
        }
    }

    open fun queryAiPhotoTask(context: Context, userid: String, jobId: String, signKey: String, ifTest: Boolean) {
        getScope().launch {
            runQueryAiPhotoTask(signKey, jobId, ifTest,this@Image2VideoServer, userid, context)
        }
    }

    /**
     * Cancels by task id and reports the response or failure to the callback.
     */
    fun cancelAiPhotoTask(context: Context, userid: String, signkey: String, taskId: String) {
        getScope().launch {
            runCatching {

                // The timestamp is in whole seconds, and the signature covers signkey followed by
                // that number: signkey "k" at 12345678 ms gives ts 12345 and
                // SignUtil.sign("k12345"). The same ts string is sent as timeStamp, so both come
                // from this single reading.
                val ts = System.currentTimeMillis() / 1000
                val sign = SignUtil.sign(signkey + ts)

                val params = JSONObject().apply {
                    // If put throws, the exception is only printed and the object stays empty, so
                    // the request body is {} with no taskId.
                    try{
                        put("taskId", taskId)
                    }catch (e: JSONException){
                        e.printStackTrace()
                    }

                }
                Log.d("Image2VideoServer","requestAiPhoto paramsObject :" + params)

                val body = params.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val deviceType = getDeviceType().toString()
                val deviceId = getDeviceId()
                // AiFace.cp is used when it is non-null; otherwise the app's package name is sent
                // as the channel.
                val channelName = AiFace.cp ?: context.packageName
                // The call's result becomes the runCatching value. Any exception other than
                // cancellation thrown while signing, building the body or making the call is routed
                // to onFailure instead of escaping the coroutine.
                return@runCatching mService.cancelImage2Video(userId = userid, timeStamp = ts.toString(), channelName = channelName, appVersion = deviceType, platForm = deviceId, sign = sign, ifWise = true, body = body)
            }.onSuccess {
                // The callback may be null, in which case nothing is delivered. Any non-null
                // callback must be an Image2VideoCallback, or the cast throws here, outside
                // runCatching.
                Log.d("Image2VideoServer","cancelAiPhotoTask onResponse : $it,body:${it.body()}")
                (callback as Image2VideoCallback?)?.onCancelAiPhotoResponse(it)
            }.onFailure {
                // Rethrowing lets coroutine cancellation propagate instead of reaching
                // onCancelAiPhotoFailure as an ordinary error.
                if (it is CancellationException) throw it
                Log.d("Image2VideoServer","cancelAiPhotoTask onFailure : $it")
                (callback as Image2VideoCallback?)?.onCancelAiPhotoFailure(it)
            }
        }
    }

    /**
     * The other cancel methods take the same inputs but leave signing and the request to their run
     * function.
     */
    fun cancelText2VideoTask(context: Context, userid: String, signkey: String, taskId: String) {
        getScope().launch {
            runCancelText2VideoTask(signkey, taskId, this@Image2VideoServer, userid, context)
        }
    }

    fun cancelGXAiVideoTask(context: Context, userid: String, signkey: String, taskId: String) {
        getScope().launch {
            runCancelGXAiVideoTask(signkey, taskId, this@Image2VideoServer, userid, context)
        }
    }

    fun cancelVideoHdTask(context: Context, userid: String, signkey: String, taskId: String) {
        getScope().launch {
            runCancelVideoHdTask(signkey, taskId, this@Image2VideoServer, userid, context)
        }
    }

    fun createPictureDetectTask(context: Context, userid: String, signkey: String, imageUrl: String, userLevel: Int = 0) {
        getScope().launch {
            runCreatePictureDetectTask(signkey, imageUrl, this@Image2VideoServer, userid, context)
        }
    }

    /**
     * Nullable prompt, duration, enableAudio and extParams are forwarded as given. The launch
     * reorders them (gid after deviceToken), so positional changes must match
     * runCreateGoogleVeoVideoTask.
     */
    fun createGoogleVeoVideoTask(context: Context, userid: String, signkey: String, imageUrls:List<String>, userLevel: Int, gid: String, deviceToken: String, ifTest: Boolean, prompt: String?, duration: Int?, enableAudio: Boolean?, extParams: HashMap<String, String>?) {
        getScope().launch {
            runCreateGoogleVeoVideoTask(signkey, imageUrls, userLevel, deviceToken, gid, enableAudio, prompt, duration, ifTest, extParams, this@Image2VideoServer, userid, context)
        }
    }

    /**
     * 创建AiPhoto3 任务
     */
    fun createAiPhotoTaskV3(context: Context, userid: String, signkey: String, imageUrls: List<String>, userLevel: Int, pixVerseId: String, deviceToken: String, ifTest: Boolean, duration: Int?, prompt: String?, enhance: Boolean?, extParams: HashMap<String, String>?) {
        // duration, prompt, enhance and extParams may be null and are forwarded unchanged.
        getScope().launch {
            runCreateAiPhotoTaskV3(signkey, imageUrls, userLevel, deviceToken, pixVerseId, duration, prompt, enhance, ifTest, extParams, this@Image2VideoServer, userid, context)
        }
    }

    /**
     * 创建AiPhoto v2 任务
     */
    fun createAiPhotoTaskV2(context: Context, userid: String, signkey: String, imageUrls: List<String>, userLevel: Int, poseSequenceId: String?, effectType: Int?, deviceToken: String, ifTest: Boolean, duration: Int?, prompt: String?, enhance: Boolean?, extParams: HashMap<String, String>?) {
        // Unlike V3, this variant forwards poseSequenceId and effectType, both nullable, ahead of
        // duration.
        getScope().launch {
            runCreateAiPhotoTaskV2(signkey, imageUrls, userLevel, deviceToken, effectType, poseSequenceId, duration, prompt, enhance, ifTest, extParams, this@Image2VideoServer, userid, context)
        }
    }

    /**
     * *********************** Text2Video ***********************
     */
    fun createText2VideoTaskVidu(context: Context, userid: String, signkey: String, prompt: String, styleName: String, duration: Int, ratio: String, ifTest: Boolean, userLevel: Int, deviceToken: String, enhance: Boolean, extParams: HashMap<String, String>?) {
        // The launch passes userLevel and deviceToken before duration and prompt, so the argument
        // order differs from this signature.
        getScope().launch {
            runCreateText2VideoTaskVidu(signkey, userLevel, deviceToken, duration, prompt, ifTest, styleName, ratio, enhance, extParams,this@Image2VideoServer, userid, context)
        }
    }

    /**
     * anyParams carries values of any type, whereas extParams holds only strings. toJsonValue
     * converts exactly such maps, lists and scalars.
     */
    fun createText2VideoUnifiedTask(context: Context, userid: String, signkey: String, prompt: String, duration: Int?, ratio: String?, userLevel: Int, deviceToken: String, ifTest: Boolean, extParams: HashMap<String, String>?, anyParams: HashMap<String, Any?>?) {
        getScope().launch {
            runCreateText2VideoUnifiedTask(signkey, userLevel, deviceToken, duration, prompt, ratio, ifTest, extParams, anyParams, this@Image2VideoServer, userid, context)
        }
    }

    /**
     * Takes the same inputs as queryAiPhotoTask but hands them to the text-to-video query
     * function.
     */
    fun queryText2VideoTask(context: Context, userid: String, jobId: String, signKey: String, ifTest: Boolean) {
        getScope().launch {
            runQueryText2VideoTask(signKey, jobId, ifTest,this@Image2VideoServer, userid, context)
        }
    }

    fun createVideoHdTaskVidu(context: Context, userid: String, signkey: String, taskId: String, userLevel: Int, deviceToken: String, ifTest: Boolean, extParams: HashMap<String, String>?) {
        getScope().launch {
            runCreateVideoHdTaskVidu(signkey, taskId, userLevel, deviceToken, ifTest, extParams, this@Image2VideoServer, userid, context)
        }
    }

    /**
     * videoLocalPath goes first in the forwarded call, ahead of signkey, unlike every other runner
     * here.
     */
    fun createVideoHdTask(context: Context, userid: String, signkey: String, videoLocalPath: String, videoUrl: String, userLevel: Int, width: Int, height: Int, duration: Int, deviceToken: String, ifTest: Boolean, extParams: HashMap<String, String>?, anyParams: HashMap<String, Any?>?) {
        getScope().launch {
            runCreateVideoHdTask(videoLocalPath, signkey, videoUrl, width, height, duration, userLevel, deviceToken, ifTest, extParams, anyParams, this@Image2VideoServer, userid, context)
        }
    }

    fun queryVideoHdTask(context: Context, userid: String, jobId: String, signKey: String, ifTest: Boolean) {
        getScope().launch {
            runQueryVideoHdTask(signKey, jobId, ifTest,this@Image2VideoServer, userid, context)
        }
    }

    /**
     * ******************** 智能模版 ********************
     */
    fun createAiVideoLtxTask(context: Context, userid: String, signkey: String, imageUrls: List<String>, userLevel: Int, effectType: Int?) {
        // effectType is nullable and is forwarded after userLevel.
        getScope().launch {
            runCreateAiVideoLtxTask(signkey, imageUrls, userLevel, effectType, this@Image2VideoServer, userid, context)
        }
    }

    /**
     * Unlike the other query methods, this one and queryGXAiVideoTask take no ifTest flag.
     */
    fun queryAiVideoLtxTask(context: Context, userid: String, jobId: String, signKey: String) {
        getScope().launch {
            runQueryAiVideoLtxTask(signKey, jobId, this@Image2VideoServer, userid, context)
        }
    }

    /**
     * 创建AI套图任务
     */
    fun createAiSequenceVideoTask(context: Context, userid: String, signkey: String, imageUrls: List<String>, userLevel: Int, poseSequenceId: String?, pixVerseId: String?,  effectType: Int?, deviceToken: String, ifTest: Boolean, extParams: HashMap<String, String>?) {
        // extParams is forwarded second, right after signkey. Both poseSequenceId and pixVerseId
        // are nullable and are forwarded together.
        getScope().launch {
            runCreateAiSequenceVideoTask(signkey, extParams, imageUrls, userLevel, deviceToken, effectType, poseSequenceId, pixVerseId, ifTest, this@Image2VideoServer, userid, context)
        }
    }

    /**********************影游模版********************/

    fun createGXAiVideoTask(context: Context, userid: String, signkey: String, imageUrls: List<String>, userLevel: Int, effectType: Int?, imageEffectType: Int?, prompt: String?, quality: Int?) {
        // Takes no deviceToken or ifTest; the nullable effect types, prompt and quality are passed
        // straight through.
        getScope().launch {
            runCreateGXAiVideoTask(signkey, imageUrls, userLevel, effectType, imageEffectType, prompt, quality, this@Image2VideoServer, userid, context)
        }
    }

    /**
     * This method is open and has defaults for most parameters, but example must always be
     * supplied. effectType here is a String, not the Int used by the other template methods.
     */
    open fun createAiVideoUnifiedTask(context: Context, userid: String, signkey: String, userLevel: Int = 0, deviceToken: String, imageUrls: List<String>, effectType: String? = null, poseSequenceId: String? = null, effectId: String? = null, example: String, ifTest: Boolean = false, extParams: HashMap<String, String>? = null, anyParams: HashMap<String, Any?>? = null) {
        getScope().launch {
            runCreateAiVideoUnifiedTask(signkey, imageUrls, userLevel, deviceToken, effectType, poseSequenceId, effectId, example, ifTest, extParams, anyParams, this@Image2VideoServer, userid, context)
        }
    }

    fun queryGXAiVideoTask(context: Context, userid: String, jobId: String, signKey: String) {
        getScope().launch {
            runQueryGXAiVideoTask(signKey, jobId, this@Image2VideoServer, userid, context)
        }
    }

}

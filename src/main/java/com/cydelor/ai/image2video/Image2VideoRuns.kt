/*
 * Builds each call's JSON body with small chainable JSONObject helpers that leave out null
 * optional fields. Extra parameters are put last, so they can replace earlier keys. Each call is
 * sent through post and one of three reply routers (create, query, cancel). The text-to-video,
 * video-HD and several query calls are delegated to request objects or functions. The picture
 * check and the Vidu HD create have their own routing because their replies go to dedicated
 * callback methods.
 */
package com.cydelor.ai.image2video

import aiface.AiFace
import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AigcApiService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import signing.SignUtil
import kotlin.coroutines.cancellation.CancellationException

/*
 * The run functions behind Image2VideoServer's public methods. Each signs the call (md5 of the key
 * followed by the time in whole seconds, the same seconds sent as timeStamp), posts a JSON body to
 * its endpoint and hands the reply to the server's Image2VideoCallback: create calls to
 * onSuccess / onFailure, queries to onQueryTaskResponse / onQueryTaskFailure, cancels to
 * onCancelAiPhotoResponse / onCancelAiPhotoFailure. Any exception other than cancellation ends in
 * the failure method.
 */

private const val TAG = "Image2VideoServer"

/**
 * A null callback means replies are dropped silently; a callback of any other type throws
 * ClassCastException.
 */
private fun Image2VideoServer.image2VideoCallback(): Image2VideoCallback? = callback as Image2VideoCallback?

/** Signs and sends one call; the signature and the timeStamp header come from the same seconds. */
private suspend fun <T> Image2VideoServer.post(
    name: String,
    signKey: String,
    userid: String,
    context: Context,
    params: JSONObject,
    call: suspend AigcApiService.(String, String, String, String, String, String, Boolean, RequestBody) -> Response<T>
): Response<T> {
    // Milliseconds are cut down to whole seconds, so 1234567 ms gives ts = 1234.
    val ts = System.currentTimeMillis() / 1000
    // The key and the seconds are joined as text: key "k" with ts 1234 is signed as "k1234".
    val sign = SignUtil.sign(signKey + ts)
    Log.d(TAG, "$name paramsObject :$params")
    val body = params.toString().toRequestBody("application/json".toMediaTypeOrNull())
    // The arguments go in this order: user id, timestamp, channel (AiFace.cp, or the package name
    // when that is null), app version, API key, signature, true, body. Each call lambda below
    // passes these eight values on by position.
    return aigcService().call(userid, ts.toString(), AiFace.cp ?: context.packageName, appVersion().toString(), apiKey(), sign, true, body)
}

/**
 * A null map leaves the body unchanged. JSONObject.put replaces existing keys, so an extra
 * parameter such as "level" overrides the value set before it.
 */
private fun JSONObject.putAll(extParams: Map<String, String>?): JSONObject {
    extParams?.forEach { (k, v) -> put(k, v) }
    return this
}

/**
 * A null value leaves the key out entirely rather than sending a JSON null.
 */
private fun JSONObject.putIfNotNull(key: String, value: Any?): JSONObject {
    if (value != null) put(key, value)
    return this
}

/**
 * The key is sent only as true; when ifTest is false the key is absent.
 */
private fun JSONObject.putTest(ifTest: Boolean): JSONObject {
    if (ifTest) put("ifTest", true)
    return this
}

/**
 * Each value is converted with toJsonValue before it is put, and a key that is already present is
 * replaced.
 */
private fun Image2VideoServer.putAny(params: JSONObject, anyParams: Map<String, Any?>?) {
    anyParams?.forEach { (k, v) -> params.put(k, toJsonValue(v)) }
}

/**
 * Any HTTP response, error statuses included, goes to onSuccess; the receiver has to check the
 * status and the envelope.
 */
private suspend fun Image2VideoServer.create(
    name: String, signKey: String, userid: String, context: Context, params: JSONObject,
    call: suspend AigcApiService.(String, String, String, String, String, String, Boolean, RequestBody) -> Response<DanceVideoResponse>
) {
    runCatching { post(name, signKey, userid, context, params, call) }
        .onSuccess {
            Log.d(TAG, "$name onResponse : $it,body:${it.body()}")
            image2VideoCallback()?.onSuccess(it)
        }.onFailure {
            // Coroutine cancellation is rethrown so that it ends the coroutine instead of being
            // reported as a failed call.
            if (it is CancellationException) throw it
            Log.d(TAG, "$name onFailure : $it")
            image2VideoCallback()?.onFailure(it)
        }
}

private suspend fun Image2VideoServer.query(
    name: String, signKey: String, userid: String, context: Context, params: JSONObject,
    call: suspend AigcApiService.(String, String, String, String, String, String, Boolean, RequestBody) -> Response<DanceVideoResponse>
) {
    // Query replies go to the query pair of callback methods and never to onSuccess.
    runCatching { post(name, signKey, userid, context, params, call) }
        .onSuccess {
            Log.d(TAG, "$name onResponse : $it,body:${it.body()}")
            image2VideoCallback()?.onQueryTaskResponse(it)
        }.onFailure {
            if (it is CancellationException) throw it
            Log.d(TAG, "$name onFailure : $it")
            image2VideoCallback()?.onQueryTaskFailure(it)
        }
}

private suspend fun Image2VideoServer.cancel(
    name: String, signKey: String, taskId: String, userid: String, context: Context,
    call: suspend AigcApiService.(String, String, String, String, String, String, Boolean, RequestBody) -> Response<CancelDanceVideoResponse>
) {
    // Every cancel body is just {"taskId": taskId}.
    runCatching { post(name, signKey, userid, context, JSONObject().put("taskId", taskId), call) }
        .onSuccess {
            Log.d(TAG, "$name onResponse : $it,body:${it.body()}")
            image2VideoCallback()?.onCancelAiPhotoResponse(it)
        }.onFailure {
            if (it is CancellationException) throw it
            Log.d(TAG, "$name onFailure : $it")
            image2VideoCallback()?.onCancelAiPhotoFailure(it)
        }
}

/**
 * The URL order is kept, and an empty list gives [].
 */
private fun urls(imageUrls: List<String>): JSONArray = JSONArray().apply { imageUrls.forEach { put(it) } }

internal suspend fun runCreateAiPhotoTask(
    signkey: String, poseSequenceId: String, imageUrl: String, userLevel: Int, deviceToken: String,
    videoRatio: String, enhance: Boolean, prompt: String?, ifTest: Boolean,
    server: Image2VideoServer, userid: String, context: Context
) {
    val params = JSONObject()
    // A JSONException is only printed; the request still goes out with whatever fields were put
    // before the exception.
    try {
        params.put("imageUrl", imageUrl).put("level", userLevel).put("poseSequenceId", poseSequenceId)
            .put("deviceToken", deviceToken).put("videoRatio", videoRatio).put("enhance", enhance)
            .putIfNotNull("prompt", prompt).putTest(ifTest)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    // The lambda passes post's eight values, in order, to createImage2Video.
    server.create("createAiPhotoTask", signkey, userid, context, params) { a, b, c, d, e, f, g, h -> createImage2Video(a, b, c, d, e, f, g, h) }
}

internal suspend fun runQueryAiPhotoTask(signKey: String, jobId: String, ifTest: Boolean, server: Image2VideoServer, userid: String, context: Context) {
    // The query body is {taskId} with ifTest added only when it is true.
    val params = JSONObject().put("taskId", jobId).putTest(ifTest)
    server.query("queryAiPhotoTask", signKey, userid, context, params) { a, b, c, d, e, f, g, h -> queryImage2Video(a, b, c, d, e, f, g, h) }
}

internal suspend fun runCancelText2VideoTask(signkey: String, taskId: String, server: Image2VideoServer, userid: String, context: Context) {
    // The three cancel functions differ only in their log name and their endpoint.
    server.cancel("cancelText2VideoTask", signkey, taskId, userid, context) { a, b, c, d, e, f, g, h -> cancelText2VideoTask(a, b, c, d, e, f, g, h) }
}

internal suspend fun runCancelGXAiVideoTask(signkey: String, taskId: String, server: Image2VideoServer, userid: String, context: Context) {
    server.cancel("cancelGXAiVideoTask", signkey, taskId, userid, context) { a, b, c, d, e, f, g, h -> cancelGXAiVideoTask(a, b, c, d, e, f, g, h) }
}

internal suspend fun runCancelVideoHdTask(signkey: String, taskId: String, server: Image2VideoServer, userid: String, context: Context) {
    server.cancel("cancelVideoHdTask", signkey, taskId, userid, context) { a, b, c, d, e, f, g, h -> cancelVideoHdTask(a, b, c, d, e, f, g, h) }
}

/** Checks whether the picture can be animated; the reply goes to onPictureDetectResponse. */
internal suspend fun runCreatePictureDetectTask(signkey: String, imageUrl: String, server: Image2VideoServer, userid: String, context: Context) {
    // This does not use create because the reply type is PictureDetectResponse and it goes to the
    // picture-detect callback methods.
    runCatching {
        server.post("createPictureDetectTask", signkey, userid, context, JSONObject().put("imageUrl", imageUrl)) { a, b, c, d, e, f, g, h ->
            detectImage2VideoPicture(a, b, c, d, e, f, g, h)
        }
    }.onSuccess {
        Log.d(TAG, "createPictureDetectTask onResponse : $it,body:${it.body()}")
        server.image2VideoCallback()?.onPictureDetectResponse(it)
    }.onFailure {
        if (it is CancellationException) throw it
        Log.d(TAG, "createPictureDetectTask onFailure : $it")
        server.image2VideoCallback()?.onPictureDetectFailure(it)
    }
}

internal suspend fun runCreateGoogleVeoVideoTask(
    signkey: String, imageUrls: List<String>, userLevel: Int, deviceToken: String, gid: String,
    enableAudio: Boolean?, prompt: String?, duration: Int?, ifTest: Boolean, extParams: HashMap<String, String>?,
    server: Image2VideoServer, userid: String, context: Context
) {
    val params = JSONObject()
    try {
        // gid is always sent; enableAudio, prompt and duration are sent only when non-null, and
        // extParams can override any of them.
        params.put("imageUrls", urls(imageUrls)).put("level", userLevel).put("deviceToken", deviceToken).put("gid", gid)
            .putIfNotNull("enableAudio", enableAudio).putIfNotNull("prompt", prompt).putIfNotNull("duration", duration)
            .putTest(ifTest).putAll(extParams)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    server.create("createGoogleVeoVideoTask", signkey, userid, context, params) { a, b, c, d, e, f, g, h -> createIntegratedImage2VideoTask(a, b, c, d, e, f, g, h) }
}

internal suspend fun runCreateAiPhotoTaskV3(
    signkey: String, imageUrls: List<String>, userLevel: Int, deviceToken: String, pixVerseId: String,
    duration: Int?, prompt: String?, enhance: Boolean?, ifTest: Boolean, extParams: HashMap<String, String>?,
    server: Image2VideoServer, userid: String, context: Context
) {
    val params = JSONObject()
    try {
        // Unlike V2, pixVerseId is required here, while duration, prompt and enhance are optional.
        params.put("imageUrls", urls(imageUrls)).put("level", userLevel).put("deviceToken", deviceToken).put("pixVerseId", pixVerseId)
            .putIfNotNull("duration", duration).putIfNotNull("prompt", prompt).putIfNotNull("enhance", enhance)
            .putTest(ifTest).putAll(extParams)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    server.create("createAiPhotoTaskV3", signkey, userid, context, params) { a, b, c, d, e, f, g, h -> createImage2VideoV3(a, b, c, d, e, f, g, h) }
}

internal suspend fun runCreateAiPhotoTaskV2(
    signkey: String, imageUrls: List<String>, userLevel: Int, deviceToken: String, effectType: Int?,
    poseSequenceId: String?, duration: Int?, prompt: String?, enhance: Boolean?, ifTest: Boolean,
    extParams: HashMap<String, String>?, server: Image2VideoServer, userid: String, context: Context
) {
    val params = JSONObject()
    try {
        // Every effect field here is optional; only imageUrls, level and deviceToken are always
        // sent.
        params.put("imageUrls", urls(imageUrls)).put("level", userLevel).put("deviceToken", deviceToken)
            .putIfNotNull("effectType", effectType).putIfNotNull("poseSequenceId", poseSequenceId)
            .putIfNotNull("duration", duration).putIfNotNull("prompt", prompt).putIfNotNull("enhance", enhance)
            .putTest(ifTest).putAll(extParams)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    server.create("createAiPhotoTaskV2", signkey, userid, context, params) { a, b, c, d, e, f, g, h -> createImage2VideoV2(a, b, c, d, e, f, g, h) }
}

internal suspend fun runCreateText2VideoTaskVidu(
    signkey: String, userLevel: Int, deviceToken: String, duration: Int, prompt: String, ifTest: Boolean,
    styleName: String, ratio: String, enhance: Boolean, extParams: HashMap<String, String>?,
    server: Image2VideoServer, userid: String, context: Context
) {
    // The request object is built and invoked at once. signkey becomes secret, userid becomes
    // accessToken and styleName becomes style.
    Text2VideoTaskViduRequest(
        secret = signkey, level = userLevel, deviceToken = deviceToken, duration = duration, prompt = prompt,
        enhance = enhance, style = styleName, ratio = ratio, ifTest = ifTest, extraParams = extParams,
        server = server, accessToken = userid, context = context
    )()
}

@Suppress("UNCHECKED_CAST")
internal suspend fun runCreateText2VideoUnifiedTask(
    signkey: String, userLevel: Int, deviceToken: String, duration: Int?, prompt: String, ratio: String?,
    ifTest: Boolean, extParams: HashMap<String, String>?, anyParams: HashMap<String, Any?>?,
    server: Image2VideoServer, userid: String, context: Context
) {
    // The unchecked cast does not copy the map, so entries with null values are still there at
    // runtime.
    Text2VideoUnifiedTaskRequest(
        secret = signkey, level = userLevel, deviceToken = deviceToken, duration = duration, prompt = prompt,
        ratio = ratio, ifTest = ifTest, extraParams = extParams, extraObjectParams = anyParams as HashMap<String, Any>?,
        server = server, accessToken = userid, context = context
    )()
}

internal suspend fun runQueryText2VideoTask(signKey: String, jobId: String, ifTest: Boolean, server: Image2VideoServer, userid: String, context: Context) {
    // The call is handed on unchanged to queryText2VideoTask.
    queryText2VideoTask(signKey, jobId, ifTest, server, userid, context)
}

internal suspend fun runCreateVideoHdTaskVidu(
    signkey: String, taskId: String, userLevel: Int, deviceToken: String, ifTest: Boolean,
    extParams: HashMap<String, String>?, server: Image2VideoServer, userid: String, context: Context
) {
    val params = JSONObject()
    try {
        params.put("taskId", taskId).put("level", userLevel).put("deviceToken", deviceToken).putTest(ifTest).putAll(extParams)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    // This does not use create because the reply goes to onVideoHdTaskCreated and
    // onVideoHdTaskFailure, which default to onSuccess and onFailure.
    runCatching {
        server.post("createVideoHdTaskVidu", signkey, userid, context, params) { a, b, c, d, e, f, g, h -> createVideoHdTaskVidu(a, b, c, d, e, f, g, h) }
    }.onSuccess {
        Log.d(TAG, "createVideoHdTaskVidu onResponse : $it,body:${it.body()}")
        server.image2VideoCallback()?.onVideoHdTaskCreated(it)
    }.onFailure {
        if (it is CancellationException) throw it
        Log.d(TAG, "createVideoHdTaskVidu onFailure : $it")
        server.image2VideoCallback()?.onVideoHdTaskFailure(it)
    }
}

@Suppress("UNCHECKED_CAST")
internal suspend fun runCreateVideoHdTask(
    videoLocalPath: String, signkey: String, videoUrl: String, width: Int, height: Int, duration: Int,
    userLevel: Int, deviceToken: String, ifTest: Boolean, extParams: HashMap<String, String>?,
    anyParams: HashMap<String, Any?>?, server: Image2VideoServer, userid: String, context: Context
) {
    // The clip's duration is passed as fileTime.
    VideoHdTaskRequest(
        videoLocalPath = videoLocalPath, secret = signkey, videoUrl = videoUrl, fileTime = duration,
        width = width, height = height, level = userLevel, deviceToken = deviceToken, ifTest = ifTest,
        extraParams = extParams, extraObjectParams = anyParams as HashMap<String, Any>?,
        server = server, accessToken = userid, context = context
    )()
}

internal suspend fun runQueryVideoHdTask(signKey: String, jobId: String, ifTest: Boolean, server: Image2VideoServer, userid: String, context: Context) {
    queryVideoHdTask(signKey, jobId, ifTest, server, userid, context)
}

internal suspend fun runCreateAiVideoLtxTask(
    signkey: String, imageUrls: List<String>, userLevel: Int, effectType: Int?,
    server: Image2VideoServer, userid: String, context: Context
) {
    val params = JSONObject()
    try {
        // This body has no deviceToken, no ifTest and no extra parameters.
        params.put("imageUrls", urls(imageUrls)).put("level", userLevel).putIfNotNull("effectType", effectType)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    server.create("createAiVideoLtxTask", signkey, userid, context, params) { a, b, c, d, e, f, g, h -> createImage2VideoTask(a, b, c, d, e, f, g, h) }
}

internal suspend fun runQueryAiVideoLtxTask(signKey: String, jobId: String, server: Image2VideoServer, userid: String, context: Context) {
    // The query body holds only taskId, with no ifTest.
    server.query("queryAiVideoLtxTask", signKey, userid, context, JSONObject().put("taskId", jobId)) { a, b, c, d, e, f, g, h -> queryImage2VideoTask(a, b, c, d, e, f, g, h) }
}

internal suspend fun runCreateAiSequenceVideoTask(
    signkey: String, extParams: HashMap<String, String>?, imageUrls: List<String>, userLevel: Int, deviceToken: String,
    effectType: Int?, poseSequenceId: String?, pixVerseId: String?, ifTest: Boolean,
    server: Image2VideoServer, userid: String, context: Context
) {
    val params = JSONObject()
    try {
        // extParams comes first in the parameter list but is put last, so it can still override
        // the fixed keys.
        params.put("imageUrls", urls(imageUrls)).put("level", userLevel).put("deviceToken", deviceToken)
            .putIfNotNull("effectType", effectType).putIfNotNull("poseSequenceId", poseSequenceId)
            .putIfNotNull("pixVerseId", pixVerseId).putTest(ifTest).putAll(extParams)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    server.create("createAiSequenceVideoTask", signkey, userid, context, params) { a, b, c, d, e, f, g, h -> createImage2VideoV4(a, b, c, d, e, f, g, h) }
}

internal suspend fun runCreateGXAiVideoTask(
    signkey: String, imageUrls: List<String>, userLevel: Int, effectType: Int?, imageEffectType: Int?,
    prompt: String?, quality: Int?, server: Image2VideoServer, userid: String, context: Context
) {
    val params = JSONObject()
    try {
        // Only imageUrls and level are always sent; there is no deviceToken, no ifTest and no
        // extra parameters.
        params.put("imageUrls", urls(imageUrls)).put("level", userLevel).putIfNotNull("effectType", effectType)
            .putIfNotNull("imageEffectType", imageEffectType).putIfNotNull("prompt", prompt).putIfNotNull("quality", quality)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    server.create("createGXAiVideoTask", signkey, userid, context, params) { a, b, c, d, e, f, g, h -> createGXAiVideoTask(a, b, c, d, e, f, g, h) }
}

internal suspend fun runCreateAiVideoUnifiedTask(
    signkey: String, imageUrls: List<String>, userLevel: Int, deviceToken: String, effectType: String?,
    poseSequenceId: String?, effectId: String?, example: String, ifTest: Boolean,
    extParams: HashMap<String, String>?, anyParams: HashMap<String, Any?>?,
    server: Image2VideoServer, userid: String, context: Context
) {
    val params = JSONObject()
    try {
        // example is always sent, even when it is empty.
        params.put("imageUrls", urls(imageUrls)).put("level", userLevel).put("deviceToken", deviceToken)
            .putIfNotNull("effectType", effectType).putIfNotNull("poseSequenceId", poseSequenceId)
            .putIfNotNull("effectId", effectId).put("example", example).putTest(ifTest).putAll(extParams)
        // anyParams are put after extParams, so they win when keys clash. This call sits inside
        // the try, so its JSONExceptions are only printed as well.
        server.putAny(params, anyParams)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    // The seventh value (the fixed true) is dropped because createImage2VideoUnifiedTask takes
    // seven arguments.
    server.create("createAiVideoUnifiedTask", signkey, userid, context, params) { a, b, c, d, e, f, _, h -> createImage2VideoUnifiedTask(a, b, c, d, e, f, h) }
}

internal suspend fun runQueryGXAiVideoTask(signKey: String, jobId: String, server: Image2VideoServer, userid: String, context: Context) {
    // The call is handed on unchanged to queryGXAiVideoTask.
    queryGXAiVideoTask(signKey, jobId, server, userid, context)
}

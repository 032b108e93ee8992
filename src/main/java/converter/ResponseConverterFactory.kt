package converter

import json.JsonUtil
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * Retrofit converters for the app's API: a raw ResponseBody is handed over as it is (the callers
 * read and decode it themselves); every other type is read from / written as JSON with Gson.
 */
class ResponseConverterFactory private constructor() : Converter.Factory() {
    private val gsonFactory: GsonConverterFactory = GsonConverterFactory.create(JsonUtil.gson)

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        if (type == ResponseBody::class.java) return null // Retrofit's built-in converter
        return gsonFactory.responseBodyConverter(type, annotations, retrofit)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)

    companion object {
        @JvmStatic
        fun create(): ResponseConverterFactory = ResponseConverterFactory()
    }
}

/*
 * Turns Retrofit callbacks for NetWorkResult bodies into one onFail or onSuccess call. Transport
 * errors, non-2xx responses and body codes other than 200 all end in onFail. Only a 2xx response
 * whose body code is 200 reaches onSuccess.
 */
package app.trafficsource

import com.google.gson.Gson
import com.ufoto.trafficsource.net.NetWorkResult

import retrofit2.Callback
import retrofit2.Call
import retrofit2.Response

abstract class ResultCallback<T> : Callback<NetWorkResult<T>> {
    override fun onFailure(call: Call<NetWorkResult<T>>, t: Throwable) {
        // -1 marks a failure where no HTTP response arrived.
        onFail(-1, t.message, t)
    }

    override fun onResponse(call: Call<NetWorkResult<T>>, response: Response<NetWorkResult<T>>) {
        if (response.isSuccessful) {
            val result = response.body()
            if (result == null) {
                onFail(response.code(), response.message(), null)
                return
            }
            if (result.code != 200) {
                onFail(result.code, result.message, null)
                return
            }
            // data can still be null here, which is why onSuccess takes T?.
            onSuccess(result.data)
            return
        }
        val errorBody = response.errorBody()
        if (errorBody != null) {
            try {
                // Reads the error body as NetWorkResult JSON so the server's own code and message
                // are reported. If it parses to null, the HTTP status is used instead.
                val bytes = ByteArray(errorBody.byteStream().available())
                errorBody.byteStream().read(bytes)
                val result = Gson().fromJson(String(bytes, Charsets.UTF_8), NetWorkResult::class.java)
                if (result != null) {
                    onFail(result.code, result.message, null)
                } else {
                    onFail(response.code(), response.message(), null)
                }
            } catch (e: Exception) {
                // Read or parse errors are also reported with code -1.
                onFail(-1, e.message, null)
            }
        } else {
            onFail(response.code(), response.message(), null)
        }
    }

    abstract fun onFail(code: Int, message: String?, error: Throwable?)

    abstract fun onSuccess(response: T?)
}

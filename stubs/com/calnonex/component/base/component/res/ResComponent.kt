// Stand-in for the template engine's resource component (com.calnonex.component, not rebuilt): the
// resource group list comes from the app's server host (GET /res/getResGroupList, answered
// {"code":200,"data":[groups]}); a resource counts as missing while no folder of its name is in the
// resource folder.
package com.calnonex.component.base.component.res

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cydelor.base.net.HostConfig
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

class ResComponent : IResComponent {
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun isUpdateRes(context: Context?, url: String, resTypeId: Int, name: String): Boolean =
        context != null && !File(File(context.filesDir, "resource"), name).exists()

    override fun getRemoteResGroupList(
        context: Context, resTypeId: Int, resourcePath: String, country: String,
        onFailure: (String) -> Unit, onSuccess: (List<ResourceGroup>) -> Unit
    ) {
        val url = (HostConfig.getHost() + "/res/getResGroupList").toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("resType", resTypeId.toString())
            ?.addQueryParameter("country", country)?.build()
        if (url == null) {
            mainHandler.post { onFailure("no host") }
            return
        }
        Thread {
            try {
                val body = client.newCall(Request.Builder().url(url).build()).execute().use { it.body?.string() }
                val root = JsonParser.parseString(body ?: "").asJsonObject
                if (root.get("code")?.asInt != 200) throw IllegalStateException("code ${root.get("code")}")
                val type = object : TypeToken<List<ResourceGroup>>() {}.type
                val groups: List<ResourceGroup> = Gson().fromJson(root.get("data"), type) ?: emptyList()
                mainHandler.post { onSuccess(groups) }
            } catch (e: Exception) {
                mainHandler.post { onFailure(e.message ?: e.toString()) }
            }
        }.start()
    }
}

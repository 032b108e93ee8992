package app.trafficsource

import com.ufoto.trafficsource.net.NetWorkResult
import com.ufoto.trafficsource.net.SocialMediaInfo

import retrofit2.http.GET as GetRequest
import retrofit2.http.Query as QueryParam

import retrofit2.Call

/**
 * Declares the single GET endpoint that returns social media info for a package. Because the path
 * starts with a slash, Retrofit resolves it from the host root and ignores any path in the base
 * URL.
 */
interface TrafficSourceService {
    @GetRequest("/billing/link/installCall")
    fun fetchSocialMediaInfo(
        @QueryParam("packageName") packageName: String,
        @QueryParam("platform") platform: Int
    ): Call<NetWorkResult<SocialMediaInfo>>
}

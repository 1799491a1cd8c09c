/*
 * Retrofit endpoint returning the raw health response; HTTP error codes come back without
 * throwing.
 */
package ru.talravia.core.network

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET

/** GET {baseUrl}/health */
interface HealthApi {
    @GET("health")
    suspend fun health(): Response<ResponseBody>
}

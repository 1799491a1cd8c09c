/*
 * Creates an OkHttp client with fixed timeouts and optional logging, and a Retrofit HealthApi over
 * it that converts bodies as scalars. Callers can pass a client to share, or let the flag overload
 * build one.
 */
package ru.talravia.core.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object NetworkFactory {

    fun createHttpClient(enableLogs: Boolean): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .apply {
                if (enableLogs) {
                    addInterceptor(
                        HttpLoggingInterceptor().apply {
                            // BASIC logs only request and response lines, without headers or
                            // bodies.
                            level = HttpLoggingInterceptor.Level.BASIC
                        },
                    )
                }
            }
            .build()
    }

    fun createHealthApi(baseUrl: String, httpClient: OkHttpClient): HealthApi {
        // Retrofit rejects a base URL without a trailing slash, so "host/api" becomes "host/api/"
        // while "host/api/" stays unchanged.
        val normalizedBaseUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return Retrofit.Builder()
            .baseUrl(normalizedBaseUrl)
            .client(httpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .create(HealthApi::class.java)
    }

    /**
     * Builds a separate client, with its own connection pool, on every call.
     */
    fun createHealthApi(baseUrl: String, enableLogs: Boolean): HealthApi {
        return createHealthApi(baseUrl, createHttpClient(enableLogs))
    }
}

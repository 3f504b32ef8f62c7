/*
 * Adds Accept: application/json to every request, plus Bearer Authorization and X-Device-Uuid
 * headers whenever their providers return non-null. The providers are read on each request, so a
 * new token applies from the next call.
 */
package com.brinorio.entregas.data.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * With the default device provider, no X-Device-Uuid header is ever sent.
 */
class AuthInterceptor(
    private val tokenProvider: () -> String?,
    private val deviceUuidProvider: () -> String? = { null },
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
            .addHeader("Accept", "application/json")
        tokenProvider()?.let { token ->
            builder.addHeader("Authorization", "Bearer $token")
        }
        deviceUuidProvider()?.let { uuid ->
            builder.addHeader("X-Device-Uuid", uuid)
        }

        return chain.proceed(builder.build())
    }
}

/*
 * Holds one OkHttpClient, created on first access, and gives out builders derived from it.
 */
package com.renvodex.te2.core.network

import okhttp3.OkHttpClient

object SharedOkHttpClient {

    private val client = OkHttpClient()

    /**
     * A new builder on each read; every client built from it shares the one connection pool and
     * dispatcher of the app.
     */
    val newOkHttpClientBuilder: OkHttpClient.Builder
        get() = client.newBuilder()
}

/*
 * Lazily builds one OkHttp client with a 20-second connect timeout and a 60-second read timeout,
 * and hands the same instance to every caller.
 */
package dev.bradatix.ncarousel.data

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** One shared OkHttp client for the app. */
object HttpClientProvider {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    fun create(context: Context): OkHttpClient = client
}

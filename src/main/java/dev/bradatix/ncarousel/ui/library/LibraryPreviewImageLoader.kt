/*
 * Keeps one process-wide Coil ImageLoader for library previews, built lazily from the application
 * context. Its OkHttp client runs at most one request at a time, and each network call also holds
 * a LibraryPreviewGate permit while it proceeds. Memory and disk caching are both on. The loader
 * registers the keyer and fetcher for SsoPreviewData, so those requests are loaded by
 * SsoPreviewFetcher rather than by this HTTP client.
 */
package dev.bradatix.ncarousel.ui.library

import android.content.Context
import coil.ImageLoader
import coil.request.CachePolicy
import dev.bradatix.ncarousel.data.LibraryPreviewGate
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * Отдельный [ImageLoader] для превью библиотеки NC: один реальный HTTP для превью на хосте за раз.
 */
object LibraryPreviewImageLoader {
    @Volatile
    private var instance: ImageLoader? = null

    /**
     * Double-checked locking: the volatile read skips the lock once the loader exists, and the
     * second check inside the lock stops two threads from each building one.
     */
    fun get(context: Context): ImageLoader {
        val existing = instance
        if (existing != null) return existing
        return synchronized(this) {
            val again = instance
            if (again != null) return again
            // Only the application context is captured, so the singleton does not keep an Activity
            // alive.
            val app = context.applicationContext
            build(app).also { instance = it }
        }
    }

    private fun build(appContext: Context): ImageLoader {
        val dispatcher =
            Dispatcher().apply {
                maxRequests = 1
                maxRequestsPerHost = 1
            }
        val okHttp =
            OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .addNetworkInterceptor { chain ->
                    LibraryPreviewGate.withPermitBlocking {
                        chain.proceed(chain.request())
                    }
                }
                .build()
        return ImageLoader.Builder(appContext)
            .okHttpClient(okHttp)
            .components {
                add(SsoPreviewKeyer(), SsoPreviewData::class.java)
                add(SsoPreviewFetcher.Factory(), SsoPreviewData::class.java)
            }
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .build()
    }
}

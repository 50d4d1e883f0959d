/*
 * Stand-in for Coil 2 (served only as Android AARs): an ImageLoader that loads a request's data
 * through a registered Fetcher (with its Keyer for the memory cache) or, for a URL, over its
 * OkHttp client, and hands back the encoded image bytes for the caller to decode.
 */
package coil

import android.content.Context
import coil.decode.DataSource
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.key.Keyer
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.request.Options
import coil.request.SuccessResult
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class ImageLoader private constructor(
    private val context: Context,
    private val http: OkHttpClient,
    private val keyers: List<Pair<Class<*>, Keyer<Any>>>,
    private val fetchers: List<Pair<Class<*>, Fetcher.Factory<Any>>>,
    private val memoryCachePolicy: CachePolicy,
) {
    /**
     * This cache holds at most 64 entries, whatever their size, while Coil sizes its memory cache
     * in bytes, by default from a share of the app's memory.
     */
    private val memory = Collections.synchronizedMap(object : LinkedHashMap<String, ByteArray>(64, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ByteArray>) = size > 64
    })

    suspend fun execute(request: ImageRequest): ImageResult = withContext(Dispatchers.IO) {
        val data = request.data
        val options = Options(context)
        val key = keyers.firstOrNull { it.first.isInstance(data) }?.second?.key(data, options) ?: data.toString()
        if (memoryCachePolicy.readEnabled) memory[key]?.let { return@withContext SuccessResult(it, DataSource.MEMORY_CACHE) }
        runCatching {
            val factory = fetchers.firstOrNull { it.first.isInstance(data) }?.second
            val (bytes, source) = if (factory != null) {
                val result = factory.create(data, options, this@ImageLoader)!!.fetch() as SourceResult
                result.source.source.readByteArray() to result.dataSource
            } else {
                // Data with no registered fetcher is taken as a URL, while Coil has built-in
                // fetchers for files, content URIs and resources.
                val call = Request.Builder().url(data.toString()).apply { request.headers.forEach { (n, v) -> header(n, v) } }.build()
                http.newCall(call).execute().use { r ->
                    check(r.isSuccessful) { "HTTP ${r.code}" }
                    r.body!!.bytes() to DataSource.NETWORK
                }
            }
            if (memoryCachePolicy.writeEnabled) memory[key] = bytes
            SuccessResult(bytes, source)
        }.getOrElse { ErrorResult(it) }
    }

    class Builder(context: Context) {
        private val app = context.applicationContext
        private var http = OkHttpClient()
        private val registry = ComponentRegistry.Builder()
        private var memoryCachePolicy = CachePolicy.ENABLED

        fun okHttpClient(client: OkHttpClient): Builder = apply { http = client }
        fun components(block: ComponentRegistry.Builder.() -> Unit): Builder = apply { registry.block() }
        /**
         * This stub ignores the policy and has no disk cache, while Coil caches network responses
         * on disk by default.
         */
        fun diskCachePolicy(policy: CachePolicy): Builder = this
        fun memoryCachePolicy(policy: CachePolicy): Builder = apply { memoryCachePolicy = policy }
        fun build(): ImageLoader = ImageLoader(app, http, registry.keyers, registry.fetchers, memoryCachePolicy)
    }
}

class ComponentRegistry private constructor() {
    class Builder {
        internal val keyers = ArrayList<Pair<Class<*>, Keyer<Any>>>()
        internal val fetchers = ArrayList<Pair<Class<*>, Fetcher.Factory<Any>>>()

        @Suppress("UNCHECKED_CAST")
        fun <T : Any> add(keyer: Keyer<T>, type: Class<T>): Builder = apply { keyers.add(type to keyer as Keyer<Any>) }

        @Suppress("UNCHECKED_CAST")
        fun <T : Any> add(factory: Fetcher.Factory<T>, type: Class<T>): Builder = apply { fetchers.add(type to factory as Fetcher.Factory<Any>) }
    }
}

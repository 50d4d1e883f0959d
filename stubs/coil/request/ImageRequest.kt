/*
 * Part of the Coil stand-in: requests, options, cache policies and results (the encoded bytes).
 */
package coil.request

import android.content.Context
import coil.decode.DataSource

class Options(val context: Context)

enum class CachePolicy(val readEnabled: Boolean, val writeEnabled: Boolean) {
    ENABLED(true, true),
    READ_ONLY(true, false),
    WRITE_ONLY(false, true),
    DISABLED(false, false),
}

class ImageRequest private constructor(val data: Any, val headers: List<Pair<String, String>>) {
    class Builder(context: Context) {
        private var data: Any? = null
        private val headers = ArrayList<Pair<String, String>>()
        fun data(data: Any): Builder = apply { this.data = data }
        fun addHeader(name: String, value: String): Builder = apply { headers.add(name to value) }
        /**
         * Coil builds a request without data and fails only at execution, with
         * NullRequestDataException; this stub throws here.
         */
        fun build(): ImageRequest = ImageRequest(data ?: error("No data"), headers)
    }
}

sealed class ImageResult

class SuccessResult(val bytes: ByteArray, val dataSource: DataSource) : ImageResult()

class ErrorResult(val throwable: Throwable) : ImageResult()

/*
 * Part of the Coil stand-in: fetchers and their results.
 */
package coil.fetch

import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.request.Options

interface Fetcher {
    suspend fun fetch(): FetchResult?

    fun interface Factory<T : Any> {
        fun create(data: T, options: Options, imageLoader: ImageLoader): Fetcher?
    }
}

/**
 * Coil also has DrawableResult; here SourceResult is the only kind.
 */
sealed class FetchResult

class SourceResult(val source: ImageSource, val mimeType: String?, val dataSource: DataSource) : FetchResult()

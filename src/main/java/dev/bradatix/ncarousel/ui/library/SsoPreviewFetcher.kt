/*
 * Coil fetcher that loads a preview's bytes through the SSO account for requests whose data is
 * SsoPreviewData. The factory registered in LibraryPreviewImageLoader creates one fetcher for each
 * such request.
 */
package dev.bradatix.ncarousel.ui.library

import android.content.Context
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSources
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import dev.bradatix.ncarousel.data.SsoNextcloudDavAccess
import okio.Buffer

/** Загрузка байтов превью через [SsoNextcloudDavAccess]. */
class SsoPreviewFetcher(
    private val context: Context,
    private val data: SsoPreviewData,
) : Fetcher {
    override suspend fun fetch(): FetchResult {
        val access = SsoNextcloudDavAccess(context.applicationContext, data.ssoAccountName, data.davUserId)
        // getOrThrow turns a failed download into an exception, so the image request fails. The
        // whole preview is held in memory before it is decoded.
        val bytes = access.downloadPreview(data.fileId, data.sizePx).getOrThrow()
        val source =
            ImageSources.create(
                Buffer().write(bytes),
                context,
            )
        // No MIME type is passed, and the result is marked as coming from the network.
        return SourceResult(source, null, DataSource.NETWORK)
    }

    class Factory : Fetcher.Factory<SsoPreviewData> {
        override fun create(
            data: SsoPreviewData,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher = SsoPreviewFetcher(options.context, data)
    }
}

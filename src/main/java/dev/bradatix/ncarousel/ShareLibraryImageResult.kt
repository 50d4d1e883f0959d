/*
 * Produces a content Uri, MIME type and file name for sharing a library image. It reads the bytes
 * from the account's disk cache, or on a miss downloads them over WebDAV and stores them in the
 * cache.
 */
package dev.bradatix.ncarousel

import android.app.Application
import android.net.Uri

import dev.bradatix.ncarousel.data.ImageShareHelper
import dev.bradatix.ncarousel.data.WallpaperDiskCache
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount

internal suspend fun MainViewModel.shareLibraryImageResult(
    account: NextcloudAccount,
    href: String,
    displayName: String,
): Result<Triple<Uri, String, String>> =
    runCatching {
        val ctx = getApplication<Application>()
        val cache = WallpaperDiskCache(ctx, account.id, carousel.maxWallpaperDiskCacheMb)
        val bytes =
            cache.get(href) ?: run {
                val access = webDavClientFor(account)
                access.downloadFile(href).getOrThrow().also { cache.put(href, it) }
            }
        // A blank display name falls back to the last path segment of href, so "/a/b/cat.jpg" gives
        // "cat.jpg".
        val fileName = displayName.ifBlank { href.substringAfterLast('/') }
        val file = ImageShareHelper.writeShareFile(ctx, fileName, bytes)
        val uri = ImageShareHelper.contentUri(ctx, file)
        val mime = ImageShareHelper.mimeTypeForFileName(file.name)
        Triple(uri, mime, file.name)
    }

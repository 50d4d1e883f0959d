/*
 * Returns image bytes for an href by reading the account's disk cache first and downloading over
 * DAV only on a miss.
 */
package dev.bradatix.ncarousel

import android.app.Application
import dev.bradatix.ncarousel.data.NextcloudDavAccessFactory
import dev.bradatix.ncarousel.data.WallpaperDiskCache
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount

internal suspend fun MainViewModel.loadWallpaperBytes(
    app: Application,
    acc: NextcloudAccount,
    href: String,
): ByteArray? {
    val cache = WallpaperDiskCache(app, acc.id, carousel.maxWallpaperDiskCacheMb)
    cache.get(href)?.let { return it }
    val access = NextcloudDavAccessFactory.create(app, http, acc)
    // A failed download yields null instead of throwing.
    return access.downloadFile(href).getOrNull()
}

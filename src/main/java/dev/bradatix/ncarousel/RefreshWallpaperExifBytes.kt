/*
 * Gets a wallpaper's bytes for EXIF display. It reads the account's disk cache first and falls
 * back to a WebDAV download using the account's credentials.
 */
package dev.bradatix.ncarousel

import android.app.Application
import dev.bradatix.ncarousel.data.NextcloudWebDavClient
import dev.bradatix.ncarousel.data.WallpaperDiskCache
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount

internal suspend fun MainViewModel.refreshWallpaperExifBytes(app: Application, acc: NextcloudAccount, href: String): ByteArray? {
    val cache = WallpaperDiskCache(
        app,
        acc.id,
        carousel.maxWallpaperDiskCacheMb,
    )
    // A cache hit returns at once, so no network request is made.
    cache.get(href)?.let { return it }
    val client = NextcloudWebDavClient(
        http = http,
        serverBaseUrl = acc.serverBaseUrl,
        davUserPath = acc.userId,
        username = acc.loginName,
        password = acc.appPassword,
    )
    // A failed download yields null instead of throwing.
    return client.downloadFile(href).getOrNull()
}

/*
 * Runs a one-off wallpaper change for the active account. The image comes from the cached list
 * minus excluded hrefs, its bytes are fetched, the wallpaper is set, and what was set is recorded.
 * applyNextSuspending lets the order engine choose, and commits the pick only after the shared
 * apply step succeeds. applyHref sets a given href and can move the carousel past it. The private
 * apply step uses the disk cache before downloading and stores a download for next time.
 */
package dev.bradatix.ncarousel.data

import android.content.Context
import dev.bradatix.ncarousel.R
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount
import dev.bradatix.ncarousel.data.accounts.NextcloudAccountStore

/**
 * Applies a wallpaper from the active account's library now, the way the scheduled worker does.
 * Each call returns null on success or a message saying what stopped it.
 */
object NextWallpaperApplicator {
    suspend fun applyNextSuspending(context: Context, orderMode: OrderMode, target: WallpaperTarget): String? {
        val account = NextcloudAccountStore(context).getActiveAccount() ?: return context.getString(R.string.qs_tile_err_no_account)
        // The image list cache comes first; the last stored sync listing is used only when that
        // cache is empty.
        val images = ImageListCache(context, account.id).read().ifEmpty { ImageSyncRepository(context).readCachedHrefs(account.id) }
        if (images.isEmpty()) return context.getString(R.string.qs_tile_err_no_list)
        val pool = ExcludedHrefStore.filterActive(images, ExcludedHrefStore(context, account.id).read())
        if (pool.isEmpty()) return context.getString(R.string.qs_tile_err_all_excluded)
        val picked = WallpaperOrderEngine(context, account.id).pickWallpaper(pool, orderMode)
            ?: return context.getString(R.string.qs_tile_err_no_image)
        val error = apply(context, account, picked.href, target)
        // When apply fails, commitSuccess is skipped, so the engine records a pick only for an
        // image that was actually set.
        if (error == null) picked.commitSuccess()
        return error
    }

    /** Applies [href]; with [advanceCarousel] the carousel goes on after it instead of where it stood. */
    suspend fun applyHref(
        context: Context,
        href: String,
        allHrefs: List<String>,
        target: WallpaperTarget,
        orderMode: OrderMode,
        advanceCarousel: Boolean,
    ): String? {
        val account = NextcloudAccountStore(context).getActiveAccount() ?: return context.getString(R.string.qs_tile_err_no_account)
        val error = apply(context, account, href, target)
        if (error == null && advanceCarousel) {
            // Uses the same exclusion filter as applyNextSuspending before asking the engine to
            // advance.
            val pool = ExcludedHrefStore.filterActive(allHrefs, ExcludedHrefStore(context, account.id).read())
            WallpaperOrderEngine(context, account.id).advancePast(href, pool, orderMode)
        }
        return error
    }

    private suspend fun apply(context: Context, account: NextcloudAccount, href: String, target: WallpaperTarget): String? {
        val prefs = CarouselPreferences(context)
        val cache = WallpaperDiskCache(context, account.id, prefs.maxWallpaperDiskCacheMb)
        // A cache hit skips the network. On a miss, the download is put in the cache, and a failed
        // download ends the step with the download message.
        val bytes = cache.get(href)
            ?: NextcloudDavAccessFactory.create(context, HttpClientProvider.create(context), account)
                .downloadFile(href).getOrNull()?.also { cache.put(href, it) }
            ?: return context.getString(R.string.qs_tile_err_download)
        // The stored crop offset for this href goes to the wallpaper call; a failure there returns
        // the wallpaper message before anything is recorded as last applied.
        val offset = CropOffsetStore(context, account.id).get(href)
        WallpaperRepository(context).setWallpaperFromImageBytes(bytes, target, offset)
            .onFailure { return context.getString(R.string.qs_tile_err_wallpaper) }
        LastAppliedWallpaperStore.setHref(context, account.id, href)
        // The place label is best effort: a geocoder exception or an empty label stores null. It
        // is written after the href, so recording the href does not depend on the lookup.
        val placeLabel = runCatching { ImageExifPlaceLabel.fromImageBytes(context, bytes, prefs).trim() }.getOrNull()?.takeIf { it.isNotEmpty() }
        LastAppliedWallpaperStore.setPlaceLabel(context, account.id, placeLabel)
        return null
    }
}

/*
 * Rebuilds the active account's library from cached data. The href list comes first, then the
 * sync-cache metadata is filtered down to those hrefs. Exclusions and carousel indices are added
 * last.
 */
package dev.bradatix.ncarousel

import android.app.Application
import dev.bradatix.ncarousel.data.ExcludedHrefStore
import dev.bradatix.ncarousel.data.ImageListCache
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount
import dev.bradatix.ncarousel.data.parseDavLastModifiedEpochMs

internal suspend fun MainViewModel.loadRestoredLibrary(active: NextcloudAccount): RestoredLibrary? {
    val app = getApplication<Application>()
    val fullMeta = syncRepo.readCachedHrefsWithMeta(active.id)
    val fromSync = fullMeta.map { it.href }
    val fromListCache = ImageListCache(app, active.id).read()
    // Prefer the persisted image list; fall back to the hrefs known to the sync cache.
    val hrefs = (if (fromListCache.isNotEmpty()) fromListCache else fromSync)
    // Null means there is nothing to restore, so callers never get an empty library.
    if (hrefs.isEmpty()) return null

    // Metadata for hrefs outside the chosen list is dropped, so a list-cache href unknown to sync
    // gets no id, date or size.
    val hset = hrefs.toHashSet()
    val fileIds =
        fullMeta.mapNotNull { e ->
            val id = e.fileId ?: return@mapNotNull null
            if (hset.contains(e.href)) e.href to id else null
        }.toMap()
    val lastModified =
        fullMeta.mapNotNull { e ->
            if (!hset.contains(e.href)) return@mapNotNull null
            parseDavLastModifiedEpochMs(e.lastModified)?.let { e.href to it }
        }.toMap()
    val sizes =
        fullMeta.mapNotNull { e ->
            if (!hset.contains(e.href)) return@mapNotNull null
            val n = e.contentLengthBytes ?: return@mapNotNull null
            // Zero or negative lengths count as unknown and are left out.
            if (n <= 0L) return@mapNotNull null
            e.href to n
        }.toMap()

    val excluded = ExcludedHrefStore(app, active.id).read()
    // Indices follow whichever order mode the UI state holds at this moment.
    val order = _ui.value.orderMode
    val indexMap = computeCarouselIndicesForActiveAccount(hrefs, order, excluded)
    return RestoredLibrary(
        hrefs = hrefs,
        fileIds = fileIds,
        lastModified = lastModified,
        sizes = sizes,
        carouselIndices = indexMap,
        excluded = excluded,
    )
}

/*
 * Builds a CachedLibrary for an account from stored data, choosing the ImageListCache list if it
 * is non-empty and otherwise the sync repository's hrefs. Whichever list is chosen, mapsFromMeta
 * limits the metadata to it, and the carousel indices come from that list, the order mode and the
 * excluded set.
 */
package dev.bradatix.ncarousel

import dev.bradatix.ncarousel.data.ExcludedHrefStore
import dev.bradatix.ncarousel.data.ImageListCache
import dev.bradatix.ncarousel.data.OrderMode
import dev.bradatix.ncarousel.data.db.ImageHrefWithMeta
import dev.bradatix.ncarousel.data.parseDavLastModifiedEpochMs

// Prefers the cached href list; falls back to the hrefs stored by the sync repository.
internal suspend fun MainViewModel.loadCachedLibrary(
    accountId: String,
    orderMode: OrderMode,
    ): CachedLibrary? {
    val excluded = ExcludedHrefStore(getApplication(), accountId).read()
    // Read even when the legacy list wins, because its metadata still fills the id, time and size
    // maps.
    val withMeta = syncRepo.readCachedHrefsWithMeta(accountId)
    val legacyHrefs = ImageListCache(getApplication(), accountId).read()
    if (legacyHrefs.isNotEmpty()) {
        val (ids, lastMod, sizes) = mapsFromMeta(legacyHrefs, withMeta)
        val idx = computeCarouselIndicesForActiveAccount(legacyHrefs, orderMode, excluded)
        return CachedLibrary(legacyHrefs, ids, lastMod, sizes, idx, excluded)
    }
    val fromSync = withMeta.map { it.href }
    if (fromSync.isEmpty()) {
        // Returns null rather than an empty CachedLibrary when neither source has any hrefs.
        return null
    }
    val (ids, lastMod, sizes) = mapsFromMeta(fromSync, withMeta)
    val idx = computeCarouselIndicesForActiveAccount(fromSync, orderMode, excluded)
    return CachedLibrary(fromSync, ids, lastMod, sizes, idx, excluded)
}

// File ids, last-modified times and positive sizes, limited to the given hrefs.
private fun mapsFromMeta(
    orderedHrefs: List<String>,
    withMeta: List<ImageHrefWithMeta>,
): Triple<Map<String, Long>, Map<String, Long>, Map<String, Long>> {
    // A hash set keeps each membership check constant time across the three passes.
    val keep = orderedHrefs.toHashSet()
    // If withMeta repeats a href, toMap keeps the last pair for it.
    val ids =
        withMeta
            .mapNotNull { m -> m.fileId?.let { m.href to it } }
            .filter { keep.contains(it.first) }
            .toMap()
    // Entries whose lastModified text parses to null are dropped, so a href can be missing here.
    val lastMod =
        withMeta
            .filter { keep.contains(it.href) }
            .mapNotNull { m -> parseDavLastModifiedEpochMs(m.lastModified)?.let { m.href to it } }
            .toMap()
    val sizes =
        withMeta
            .mapNotNull { m ->
                val b = m.contentLengthBytes
                // A size of zero or null is left out, so a href with 0 bytes has no entry.
                if (keep.contains(m.href) && b != null && b > 0L) m.href to b else null
            }.toMap()
    return Triple(ids, lastMod, sizes)
}

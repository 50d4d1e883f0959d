/*
 * Groups the image hrefs and their per-href metadata that are restored from local caches.
 */
package dev.bradatix.ncarousel

internal data class RestoredLibrary(
    val hrefs: List<String>,
    val fileIds: Map<String, Long>,
    val lastModified: Map<String, Long>,
    val sizes: Map<String, Long>,
    val carouselIndices: Map<String, Int?>,
    val excluded: Set<String>,
)

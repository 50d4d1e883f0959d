/*
 * Holds an account's href list with per-href metadata maps, carousel indices and excluded hrefs.
 */
package dev.bradatix.ncarousel

data class CachedLibrary(
    val hrefs: List<String>,
    val fileIds: Map<String, Long>,
    val lastModified: Map<String, Long>,
    val sizes: Map<String, Long>,
    val carouselIndices: Map<String, Int>,
    val excluded: Set<String>,
)

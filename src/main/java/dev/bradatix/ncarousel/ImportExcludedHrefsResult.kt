/*
 * Writes the parsed hrefs to the active account's store, reads them back, and returns that set
 * with carousel indices computed from it.
 */
package dev.bradatix.ncarousel

import dev.bradatix.ncarousel.data.ExcludedHrefStore

internal suspend fun MainViewModel.importExcludedHrefsResult(
    active: dev.bradatix.ncarousel.data.accounts.NextcloudAccount,
    parsed: Set<String>
): Pair<Set<String>, Map<String, Int>> {
    val store = ExcludedHrefStore(getApplication(), active.id)
    store.write(parsed)
    // The returned set is whatever the store reads back, not the input set.
    val set = store.read()
    val indices = computeCarouselIndicesForActiveAccount(_ui.value.imageHrefs, _ui.value.orderMode, set)
    return set to indices
}

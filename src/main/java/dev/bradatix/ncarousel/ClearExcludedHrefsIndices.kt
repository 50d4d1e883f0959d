/*
 * Deletes the active account's stored excluded hrefs, then recomputes carousel indices from the
 * current hrefs and order mode with an empty exclusion set.
 */
package dev.bradatix.ncarousel

import dev.bradatix.ncarousel.data.ExcludedHrefStore

internal suspend fun MainViewModel.clearExcludedHrefsIndices(active: dev.bradatix.ncarousel.data.accounts.NextcloudAccount): Map<String, Int> {
    ExcludedHrefStore(getApplication(), active.id).clear()
    return computeCarouselIndicesForActiveAccount(_ui.value.imageHrefs, _ui.value.orderMode, emptySet())
}

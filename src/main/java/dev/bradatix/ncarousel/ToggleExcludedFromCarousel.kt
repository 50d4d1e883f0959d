/*
 * Toggles a key in the account's stored exclusion set and rereads that set. It then recomputes
 * carousel indices against the current image list and order mode.
 */
package dev.bradatix.ncarousel

import android.app.Application
import dev.bradatix.ncarousel.data.ExcludedHrefStore
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount

internal suspend fun MainViewModel.toggleExcludedFromCarousel(
    active: NextcloudAccount,
    key: String,
): Triple<Set<String>, Map<String, Int>, Boolean> {
    val store = ExcludedHrefStore(getApplication<Application>(), active.id)
    val becameExcluded = store.toggle(key)
    // Reading after the toggle means the indices use the stored set, not a guess.
    val excluded = store.read()
    val indices = computeCarouselIndicesForActiveAccount(
        imageHrefs = _ui.value.imageHrefs,
        orderMode = _ui.value.orderMode,
        excludedHrefs = excluded,
    )
    // The result is returned without updating _ui, so the caller applies it.
    return Triple(excluded, indices, becameExcluded)
}

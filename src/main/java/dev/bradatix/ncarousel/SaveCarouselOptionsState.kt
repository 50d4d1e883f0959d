/*
 * Recomputes carousel indices from the given state's hrefs, order and exclusions, then publishes
 * them with a confirmation message.
 */
package dev.bradatix.ncarousel

import kotlin.collections.emptyMap
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.saveCarouselOptionsState(state: MainUiState) {
    val imageCarouselIndexByHref =
        if (state.imageHrefs.isEmpty()) {
            emptyMap()
        } else {
            computeCarouselIndicesForActiveAccount(
                imageHrefs = state.imageHrefs,
                orderMode = state.orderMode,
                excludedHrefs = state.excludedImageHrefs,
            )
        }
    // Only these two fields change, and every other field comes from the current UI value rather
    // than from state.
    _ui.update {
        it.copy(
            imageCarouselIndexByHref = imageCarouselIndexByHref,
            scanMessage = appStr(R.string.msg_carousel_options_saved),
        )
    }
}

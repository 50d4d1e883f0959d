/*
 * Recomputes carousel positions from the UI state's images, order mode and exclusions. It then
 * publishes them together with a saved-options message.
 */
package dev.bradatix.ncarousel

import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.saveCarouselOptions(uiState: MainUiState) {
    // With no images the computation is skipped and the index map is empty.
    val carouselIndexByHref = if (uiState.imageHrefs.isEmpty()) {
        emptyMap()
    } else {
        computeCarouselIndicesForActiveAccount(
            imageHrefs = uiState.imageHrefs,
            orderMode = uiState.orderMode,
            excludedHrefs = uiState.excludedImageHrefs,
        )
    }
    _ui.update {
        it.copy(
            imageCarouselIndexByHref = carouselIndexByHref,
            scanMessage = appStr(R.string.msg_carousel_options_saved),
        )
    }
}

/*
 * Renders the grid cell at one index. It looks up the row, derives per-row flags from the shared
 * MainUiState and builds remembered callbacks. It then hands all of this to LibraryGridCell. The
 * settled flag and the set of visible keys are only read, to decide whether the thumbnail may
 * load. The preview callbacks write the chosen row into the shared preview target.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import dev.bradatix.ncarousel.MainUiState

private class GridItemContent(
    private val items: List<LibraryRow>,
    private val state: MainUiState,
    private val cellThumbsAllowed: Boolean,
    private val rootFolderLabel: String,
    private val onApplyHref: (String) -> Unit,
    private val onToggleExclude: (String) -> Unit,
    private val thumbsSettled: MutableState<Boolean>,
    private val visibleItemKeys: State<Set<String>>,
    private val previewTarget: MutableState<LibraryPreviewTarget>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Indexing throws if the grid asks for an index outside the list this object captured.
        val row = items[index]
        val context = LocalContext.current
        // The file id and carousel index are null when the row's href is missing from those maps,
        // and they are passed on as nullable.
        val fileId = state.imageFileIds[row.href]
        val excluded = row.href in state.excludedImageHrefs
        val carouselIdx = state.imageCarouselIndexByHref[row.href]
        val isWp = state.lastWallpaperHref != null && row.href == state.lastWallpaperHref
        // Thumbnails load only once scrolling has settled and the cell is actually visible.
        val thumbVisible = cellThumbsAllowed &&
                thumbsSettled.value &&
                row.href in visibleItemKeys.value
        // While the shared state is busy, every cell is disabled.
        val isEnabled = !state.busy
        // Keying on the callback and the row means the lambda is rebuilt only when one of them
        // changes, so the cell gets a stable reference across recompositions.
        val onApply = remember(onApplyHref, row) { { onApplyHref(row.href) } }
        // The keys are the looked-up values the lambda captures, so a change in carousel index,
        // file id or exclusion gives a fresh lambda carrying current values.
        val onPreview = remember(row, carouselIdx, fileId, excluded) {
            {
                openPreview(
                    previewTarget = previewTarget,
                    row = row,
                    carouselIdx = carouselIdx,
                    fileId = fileId,
                    excluded = excluded,
                )
            }
        }
        // This is built exactly like onPreview, so both gestures open the same preview for this
        // row.
        val onPreviewAgain = remember(row, carouselIdx, fileId, excluded) {
            {
                openPreview(
                    previewTarget = previewTarget,
                    row = row,
                    carouselIdx = carouselIdx,
                    fileId = fileId,
                    excluded = excluded,
                )
            }
        }
        LibraryGridCell(
            context = context,
            state = state,
            row = row,
            fileId = fileId,
            carouselIdx = carouselIdx,
            isWp = isWp,
            excluded = excluded,
            rootFolderLabel = rootFolderLabel,
            thumbVisible = thumbVisible,
            isEnabled = isEnabled,
            onApply = onApply,
            onPreview = onPreview,
            onPreviewAgain = onPreviewAgain,
            onToggleExclude = remember(onToggleExclude, row) { { onToggleExclude(row.href) } },
        )
    }
}

/*
 * Draws one row of the library list as a Material list item. The class holds the rows, the UI
 * state and the callbacks, and its invoke extension is called for each index. It looks up that
 * row's file id, exclusion, carousel position and last-applied status in the state. Those values
 * pick the tint and border, turn clicks off while busy, and are passed to the headline,
 * supporting, leading and trailing slot composables.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState

internal class LibraryItemContent(
    private val items: List<LibraryRow>,
    private val state: MainUiState,
    private val cellThumbsAllowed: Boolean,
    private val onApplyHref: (String) -> Unit,
    private val thumbsSettled: MutableState<Boolean>,
    private val visibleItemKeys: State<Set<String>>,
    private val previewTarget: MutableState<LibraryRow?>,
    private val rootFolderLabel: String,
    private val onToggleExclude: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val row = items[index]
        val context = LocalContext.current
        val fileId = state.imageFileIds[row.href]
        val excluded = row.href in state.excludedImageHrefs
        val carouselIndex = state.imageCarouselIndexByHref[row.href]
        val isLastApplied = state.lastWallpaperHref != null && row.href == state.lastWallpaperHref
        val shape = RoundedCornerShape(12.dp)
        // A thumbnail counts as loaded only when all three gates hold: cell thumbs are allowed,
        // thumbs have settled, and the href is among the visible keys. For example, a row scrolled
        // out of view gets false even after settling.
        val thumbLoaded = cellThumbsAllowed && thumbsSettled.value && row.href in visibleItemKeys.value
        // The last applied wallpaper takes precedence over the excluded highlight.
        val containerColor = when {
            isLastApplied -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f)
            excluded -> MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f)
            else -> MaterialTheme.colorScheme.surface
        }

        ListItem(
            colors = ListItemDefaults.colors(containerColor = containerColor),
            headlineContent = { LibraryItemHeadline(carouselIndex, row) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 2.dp)
                .clip(shape)
                .then(
                    if (isLastApplied) {
                        Modifier.border(
                            width = 1.dp,
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.55f),
                            shape = shape,
                        )
                    } else {
                        Modifier
                    }
                )
                .combinedClickable(
                    enabled = !state.busy,
                    onLongClick = remember(row, carouselIndex, fileId, excluded) {
                {
                    openPreview(row, carouselIndex, fileId, excluded, previewTarget)
                }
            },
            onClick = remember(onApplyHref, row) { { onApplyHref(row.href) } },
            ),
            supportingContent = {
        LibraryItemSupporting(
                row = row,
                excluded = excluded,
                isLastApplied = isLastApplied,
                state = state,
                context = context,
                rootFolderLabel = rootFolderLabel,
        )
    },
            leadingContent = { LibraryItemLeading(context, state, fileId, thumbLoaded, excluded, isLastApplied) },
            trailingContent = { LibraryItemTrailing(onToggleExclude, row, state, carouselIndex, fileId, excluded, previewTarget) },
        )
    }
}

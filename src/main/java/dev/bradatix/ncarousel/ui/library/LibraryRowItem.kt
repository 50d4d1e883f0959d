/*
 * Draws one row of the library list as a Material3 ListItem; the caller invokes it with a scope
 * and the row's index. Each call looks up the row's href in MainUiState to get its file id,
 * excluded flag, carousel position and whether it is the current wallpaper. Those values decide
 * the headline, the status line, a thumbnail or placeholder glyph, the border and the background
 * tint. A tap passes the href to onApplyHref unless state is busy. A long press writes a
 * LibraryPreviewTarget into the shared previewTarget state, which the trailing actions also
 * receive.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState

/**
 * Holds the whole list and the callbacks once, so invoke only needs an index to build each row.
 */
internal class LibraryRowItem(
    private val items: List<LibraryRow>,
    private val state: MainUiState,
    private val onApplyHref: (String) -> Unit,
    private val previewTarget: MutableState<LibraryPreviewTarget?>,
    private val rootFolderLabel: String,
    private val onToggleExclude: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an index outside the list makes this lookup throw.
        val row = items[index]
        val ctx = LocalContext.current
        // The id is null when the state has no file id for this href. In that case the leading
        // slot shows a glyph instead of a thumbnail, and a full-resolution apply is not required.
        val fid = state.imageFileIds[row.href]
        val excluded = row.href in state.excludedImageHrefs
        val carouselIdx = state.imageCarouselIndexByHref[row.href]
        // This is true only when a last wallpaper href is recorded and it equals this row's href.
        val onDeviceNow =
            state.lastWallpaperHref != null &&
                row.href == state.lastWallpaperHref
        // The same shape is used by both clip and border, so the highlight border follows the
        // rounded corners of the clipped area.
        val shape = RoundedCornerShape(12.dp)
        ListItem(
            headlineContent = {
                // Show carousel order if known; otherwise show the filename.
                val label = carouselIdx?.let { "Image $it" } ?: row.fileName
                Text(
                    text = label,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            },
            supportingContent = {
                Column {
                    // Excluded is checked first, so a row that is both excluded and on the device
                    // shows only "Excluded" here. The border and tint still mark it as on the
                    // device.
                    if (excluded) {
                        Text(
                            text = "Excluded",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                    } else if (onDeviceNow) {
                        Text(
                            text = "On device now",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.tertiary,
                        )
                    }
                    // The folder line is always shown, below any status line, whether or not a
                    // status line appears.
                    val folderSuffix =
                        LibraryRowFolder.suffixForRelPath(ctx, row.folderPath, rootFolderLabel)
                    Text(
                        text = folderSuffix,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            },
            leadingContent = {
                fid?.let {
                    // The thumbnail uses the grid's item size with Fit scaling, so the whole image
                    // stays visible inside the square.
                    FileThumbnail(
                        auth = state.auth,
                        fileId = it,
                        contentDescription = null,
                        modifier = Modifier.size(LibraryGridDefaults.ItemSize),
                        contentScale = ContentScale.Fit,
                    )
                } ?: Text(
                    text = when {
                        // Excluded rows and plain rows both show a dash; only the on-device row
                        // without a thumbnail gets a bullet.
                        excluded -> "—"
                        onDeviceNow -> "•"
                        else -> "—"
                    },
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            },
            trailingContent = {
                LibraryRowTrailingActions(
                    row = row,
                    excluded = excluded,
                    carouselIndex = carouselIdx,
                    requireFullResOnApply = state.fullResImages && fid != null,
                    previewTarget = previewTarget,
                    onToggleExclude = onToggleExclude,
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 2.dp)
                .clip(shape)
                .then(
                    if (onDeviceNow)
                        Modifier.border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.55f), shape)
                    else Modifier,
                )
                .combinedClickable(
                    enabled = !state.busy,
                    onClick = { onApplyHref(row.href) },
                    onLongClick = {
                        previewTarget.value =
                            LibraryPreviewTarget(
                                href = row.href,
                                fileName = row.fileName,
                                folderPath = row.folderPath,
                                carouselIndex = carouselIdx,
                                fileId = fid,
                                isExcluded = excluded,
                            )
                    },
                ),
            colors = ListItemDefaults.colors(
                containerColor = when {
                    // The on-device check comes before the excluded check, the reverse of the
                    // status text. For example, an excluded current wallpaper gets the primary
                    // tint at 0.55 alpha rather than the error tint at 0.35.
                    onDeviceNow -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f)
                    excluded -> MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f)
                    else -> MaterialTheme.colorScheme.surface
                },
            ),
        )
    }
}

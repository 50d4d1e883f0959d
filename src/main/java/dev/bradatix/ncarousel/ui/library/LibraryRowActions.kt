/*
 * Lays out two trailing icon buttons for a library row in a top-aligned Row. One toggles the row's
 * exclusion by href. The other opens a preview by passing the shared previewTarget holder to
 * openPreview. Both buttons are disabled while state.busy is true.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.R

class LibraryRowActions(
    private val onToggleExclude: (String) -> Unit,
    private val row: LibraryRow,
    private val state: MainUiState,
    private val carouselIndex: Int?,
    private val fileId: Long?,
    private val isExcluded: Boolean,
    private val previewTarget: MutableState<LibraryPreviewTarget?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The icon and its description name the action a tap performs: include for an excluded
            // row, exclude otherwise.
            IconButton(
                onClick = { onToggleExclude(row.href) },
                enabled = !state.busy,
            ) {
                Icon(
                    imageVector = if (isExcluded) Icons.Outlined.CheckCircle else Icons.Outlined.Block,
                    contentDescription = stringResource(
                        if (isExcluded) R.string.nc_library_include else R.string.nc_library_exclude,
                    ),
                )
            }
            IconButton(
                onClick = { openPreview(previewTarget, row, carouselIndex, fileId, isExcluded) },
                enabled = !state.busy,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Visibility,
                    contentDescription = stringResource(R.string.nc_library_preview_image),
                )
            }
        }
    }
}

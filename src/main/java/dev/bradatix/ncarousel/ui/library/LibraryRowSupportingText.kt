/*
 * Builds a library row's secondary text from a status or folder line, the image's last-modified
 * time and byte size, and the last wallpaper place label, which appears only on the current row;
 * librarySupportingLine joins these parts. The text is colored by status and shown on at most two
 * lines.
 */
package dev.bradatix.ncarousel.ui.library

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.R

class LibraryRowSupportingText(
    private val row: LibraryRow,
    private val isExcluded: Boolean,
    private val isCurrent: Boolean,
    private val state: MainUiState,
    private val ctx: Context,
    private val rootFolderLabel: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val folderPath = row.folderPath
        // A blank folder path is shown as rootFolderLabel.
        var folderText = if (folderPath.isBlank()) rootFolderLabel else folderPath
        // The exclusion badge replaces the folder text entirely. The current-in-folder string
        // wraps the folder text only when the row is not excluded.
        if (isExcluded && isCurrent) {
            folderText = stringResource(R.string.nc_library_excluded_badge) + " · " +
                stringResource(R.string.nc_library_preview_current)
        } else if (isExcluded) {
            folderText = stringResource(R.string.nc_library_excluded_badge)
        } else if (isCurrent) {
            folderText = stringResource(R.string.nc_library_current_in_folder, folderText)
        }
        val lastWallpaperPlaceLabel = state.lastWallpaperPlaceLabel
        // Non-current rows always get null here, even when a place label is recorded.
        val placeLabel = if (lastWallpaperPlaceLabel == null || !isCurrent) null else lastWallpaperPlaceLabel
        val supportingLine = librarySupportingLine(
            ctx, 
            folderText, 
            state.imageLastModifiedEpochMs[row.href], 
            state.imageContentLengthBytes[row.href], 
            placeLabel
        )
        // Exclusion is checked before current, so an excluded current row shows in the error
        // color, matching the badge that leads its text.
        val color = if (isExcluded) MaterialTheme.colorScheme.error 
                    else if (isCurrent) MaterialTheme.colorScheme.primary 
                    else MaterialTheme.colorScheme.onSurfaceVariant
        Text(
            text = supportingLine,
            color = color,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

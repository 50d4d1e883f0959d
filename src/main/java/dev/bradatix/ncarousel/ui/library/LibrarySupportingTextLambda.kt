/*
 * Composable lambda that builds the secondary line of a library row. It picks a folder or status
 * label from the excluded and current flags, then passes it with the row's last-modified time,
 * size and wallpaper place to librarySupportingLine. The result is shown in at most two ellipsized
 * lines, coloured by status.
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

/** Lignes secondaires de la liste. */
internal class LibrarySupportingTextLambda(
    private val ctx: Context,
    private val row: LibraryRow,
    private val state: MainUiState,
    private val isExcluded: Boolean,
    private val isCurrent: Boolean,
    private val rootFolderLabel: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val fp = row.folderPath
        // A blank folder path stands for the root, so the supplied root label is shown instead; ""
        // becomes rootFolderLabel, while "Photos/2020" is kept as is.
        val rawSub =
            if (fp.isBlank()) rootFolderLabel else fp
        val sub =
            when {
                // Excluded wins over current; when both hold, the two badges are joined with " · "
                // and the folder is left out.
                isExcluded && isCurrent ->
                    stringResource(R.string.nc_library_excluded_badge) +
                        " · " +
                        stringResource(R.string.nc_library_preview_current)
                isExcluded ->
                    stringResource(R.string.nc_library_excluded_badge)
                isCurrent ->
                    stringResource(R.string.nc_library_current_in_folder, rawSub)
                else -> rawSub
            }
        // Le lieu du dernier fond d'écran n'est indiqué que pour l'image courante.
        val place =
            state.lastWallpaperPlaceLabel
                ?.takeIf { isCurrent }
        // Time and size are looked up by href and are null when the maps have no entry for it.
        val line =
            librarySupportingLine(
                ctx,
                sub,
                state.imageLastModifiedEpochMs[row.href],
                state.imageContentLengthBytes[row.href],
                place,
            )
        // Colour uses the same precedence as the label: error if excluded, then primary if
        // current.
        val subtitleColor =
            when {
                isExcluded -> MaterialTheme.colorScheme.error
                isCurrent -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
        Text(
            text = line,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            color = subtitleColor,
        )
    }
}

/*
 * Shows a full-screen preview of one library image: a header with a title, a status line, an
 * optional metadata line and a close button, then a large fitted image, then a bottom bar of three
 * action buttons. Every value comes in through the constructor, and the only shared data read is
 * the given MainUiState snapshot, so the page changes only when it is recomposed with new values.
 * The page takes no action itself. Each button just calls the matching callback, and all three
 * action buttons are disabled while state.busy is true.
 */
package dev.bradatix.ncarousel.ui.library

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.R

/**
 * Calling an instance with invoke() emits the whole layout. The constructor fields decide what is
 * shown, and the lambdas carry user actions back to the caller.
 */
internal class LibraryFullscreenPreviewPage(
    private val onDismiss: () -> Unit,
    private val carouselIndex: Int?,
    private val target: LibraryPreviewTarget,
    private val isExcluded: Boolean,
    private val isCurrent: Boolean,
    private val context: Context,
    private val state: MainUiState,
    private val rootFolderLabel: String,
    private val onToggleExclude: () -> Unit,
    private val onApplyOnly: () -> Unit,
    private val onApplyAndAdvance: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        val nav = WindowInsets.navigationBars.asPaddingValues()
        // The navigation bar's bottom inset is used only for the bottom padding of the button
        // column. For example, a 24dp gesture bar is raised to 48dp, giving 60dp, while a 56dp bar
        // gives 68dp.
        val bottomSafe = nav.calculateBottomPadding()
        // Keeps the buttons clear of the navigation bar, at least 48dp plus a small gap.
        val bottomButtonBarPadding = (bottomSafe.coerceAtLeast(48.dp) + 12.dp)
        // statusBarsPadding keeps the header below the status bar. The children stack as header,
        // then the weighted image area, then buttons, so the buttons stay at the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column all the width the close button doesn't use.
                // Long names then ellipsize instead of pushing the close button off screen.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // With an index, both the index and the file name are passed as format
                    // arguments to the indexed-name string, for example 3 and "beach.jpg". Without
                    // one, only the bare file name is shown.
                    val title = if (carouselIndex != null) {
                        stringResource(R.string.nc_library_indexed_name, carouselIndex, target.fileName)
                    } else {
                        target.fileName
                    }
                    Text(
                        text = title,
                        color = Color.White,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The branches are checked in order. An image that is both excluded and
                    // current shows both labels joined by a middle dot. The folder path appears
                    // only when neither flag is set, and it falls back to rootFolderLabel when the
                    // path is empty or only whitespace.
                    val statusLine = when {
                        isExcluded && isCurrent ->
                            stringResource(R.string.nc_library_excluded_badge) + " · " +
                                stringResource(R.string.nc_library_preview_current)
                        isExcluded -> stringResource(R.string.nc_library_excluded_badge)
                        isCurrent -> stringResource(R.string.nc_library_preview_current)
                        else -> target.folderPath.ifBlank { rootFolderLabel }
                    }
                    Text(
                        text = statusLine,
                        color = if (isExcluded) {
                            MaterialTheme.colorScheme.error
                        } else {
                            Color.White.copy(alpha = 0.75f)
                        },
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Both metadata maps are keyed by the image href, and either lookup may return
                    // null when nothing is stored for it. The wallpaper place label is passed only
                    // for the current image.
                    val metaEpoch = state.imageLastModifiedEpochMs[target.href]
                    val metaSize = state.imageContentLengthBytes[target.href]
                    val currentPlaceLabel = if (isCurrent) state.lastWallpaperPlaceLabel else null
                    val metaParts = libraryMetaParts(
                        context,
                        lastModifiedEpochMs = metaEpoch,
                        contentLengthBytes = metaSize,
                        placeLabel = currentPlaceLabel,
                    )
                    // The metadata parts are joined with the same middle-dot separator as the
                    // status line.
                    val metaLine = metaParts.joinToString(" · ")
                    // When libraryMetaParts yields no parts, the joined string is empty and the
                    // row is left out entirely, so no blank line takes up space.
                    if (metaLine.isNotEmpty()) {
                        Text(
                            text = metaLine,
                            color = Color.White.copy(alpha = 0.6f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = stringResource(R.string.nc_library_preview_close),
                        tint = Color.White,
                    )
                }
            }

            // weight(1f) makes the image area fill all vertical space left between the header and
            // the button bar.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The image is requested at size 2048 using the login details from state.
                // ContentScale.Fit keeps the whole image visible inside the box, and the breathing
                // placeholder is turned off.
                LibraryThumbnail(
                    context = context,
                    serverUrl = state.serverUrl,
                    loginName = state.loginName,
                    password = state.password,
                    fileId = target.fileId,
                    size = 2048,
                    modifier = Modifier.fillMaxSize(),
                    showBreathingPlaceholder = false,
                    contentScale = ContentScale.Fit,
                )
            }

            // One padding value is shared by all three buttons so they line up with equal height.
            val previewButtonContentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            // The bottom padding comes from bottomButtonBarPadding, which keeps the bar above the
            // navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp, bottom = bottomButtonBarPadding),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The label flips with isExcluded, offering include for an excluded image and
                // exclude otherwise. The same onToggleExclude callback runs either way, so the
                // caller decides which way to toggle.
                TextButton(
                    onClick = onToggleExclude,
                    enabled = !state.busy,
                    contentPadding = previewButtonContentPadding,
                ) {
                    Icon(
                        imageVector = Icons.Filled.RemoveCircleOutline,
                        contentDescription = null,
                        modifier = Modifier.size(ButtonDefaults.IconSize),
                    )
                    Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                    Text(
                        text = stringResource(
                            if (isExcluded) {
                                R.string.nc_library_preview_include
                            } else {
                                R.string.nc_library_preview_exclude
                            },
                        ),
                    )
                }
                // Apply-only and apply-and-continue both stretch to full width. Only the second
                // uses the primary colours, marking it as the main action.
                OutlinedButton(
                    onClick = onApplyOnly,
                    enabled = !state.busy,
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = previewButtonContentPadding,
                ) {
                    Text(stringResource(R.string.nc_library_preview_apply_only))
                }
                Button(
                    onClick = onApplyAndAdvance,
                    enabled = !state.busy,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                    ),
                    contentPadding = previewButtonContentPadding,
                ) {
                    Text(
                        text = stringResource(R.string.nc_library_preview_apply_and_continue),
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

/*
 * Renders a full-screen preview of one library image as a single composable that the caller feeds
 * with UI state, two pieces of caller-owned mutable state (framing mode and crop offset), and
 * callbacks for every action. Data flows one way: labels and metadata are read from MainUiState
 * keyed by the target's href. User input flows back only through the callbacks or the two
 * MutableState objects. Most actions are disabled while state.busy is true, but closing the
 * preview stays enabled.
 */
package dev.bradatix.ncarousel.ui.library

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.R
import dev.bradatix.ncarousel.data.CropOffset

/**
 * Fullscreen preview panel: header row with title + share/close, pan/zoom area
 * ([ZoomablePreviewPane]), and a bottom action column kept clear of the navigation bar.
 *
 * `Modifier.statusBarsPadding()` only pads the top, so the bottom padding is derived
 * manually from [WindowInsets.navigationBars].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("LongMethod", "CyclomaticComplexMethod", "LongParameterList")
@Composable
internal fun LibraryFullscreenPreviewContent(
    state: MainUiState,
    ctx: Context,
    target: LibraryPreviewTarget,
    rootFolderLabel: String,
    isCurrent: Boolean,
    carouselIndex: Int?,
    isExcluded: Boolean,
    framingMode: MutableState<Boolean>,
    cropOffset: MutableState<CropOffset>,
    framingAvailable: Boolean,
    framingEnabled: Boolean,
    onShare: () -> Unit,
    onToggleExclude: () -> Unit,
    onApplyOnly: () -> Unit,
    onApplyAndAdvance: () -> Unit,
    onCropOffsetChange: (CropOffset) -> Unit,
    onDismiss: () -> Unit,
) {
    // Stores the new offset locally, then forwards it to the caller.
    val onCropOffsetChangeStable =
        remember(cropOffset, onCropOffsetChange) {
            { o: CropOffset ->
                cropOffset.value = o
                // The local state is written before the caller is notified, so the pane's next
                // recomposition reads the new offset even if the caller does nothing with it. The
                // remember keys keep this lambda the same instance until the state object or
                // callback identity changes.
                onCropOffsetChange(o)
            }
        }
    // Bottom padding is the navigation bar inset, but never less than 48.dp.
    val bottomBar =
        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // The 48.dp floor applies even when the navigation bar inset is zero, for example when bars
    // are hidden.
    val minTapTargetPadding = 48.dp
    // Two worked cases: a 24.dp gesture bar gives 48.dp, and a 56.dp inset gives 56.dp. The
    // actions column below then adds 12.dp, giving 60.dp or 68.dp.
    val bottomTapPadding = maxOf(bottomBar, minTapTargetPadding)

    // Children are stacked as header, pane, then actions. Because the pane has weight(1f), it gets
    // whatever height is left after the header and the actions column are measured.
    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The text column takes weight(1f), so the two icon buttons keep their size and long
        // titles wrap or ellipsize instead.
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Stacked title with subtitle (exclusion / current / folder) and metadata line.
            Column(
                modifier =
                    Modifier.weight(1f)
                        .padding(start = 12.dp),
            ) {
                // When carouselIndex is null, the bare file name is shown. Otherwise the index and
                // file name are passed as format arguments to the indexed-name string resource.
                Text(
                    text = carouselIndex?.let { idx -> stringResource(R.string.nc_library_indexed_name, idx, target.fileName) } ?: target.fileName,
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The branches are checked in order, so the exclusion badge wins over the folder
                // path. When the image is both excluded and current, both labels are joined with "
                // · ".
                val folderText =
                    when {
                        // Only this branch combines two labels; the next two branches each show a
                        // single one.
                        isExcluded && isCurrent ->
                            stringResource(R.string.nc_library_excluded_badge) + " · " +
                                stringResource(R.string.nc_library_preview_current)
                        // An excluded image that is not current hides its folder path.
                        isExcluded -> stringResource(R.string.nc_library_excluded_badge)
                        // A current, non-excluded image also hides its folder path.
                        isCurrent -> stringResource(R.string.nc_library_preview_current)
                        else -> target.folderPath.ifBlank { rootFolderLabel }
                    }
                // The error color follows isExcluded alone, so it also applies when the line reads
                // excluded plus current.
                Text(
                    text = folderText,
                    color = if (isExcluded) MaterialTheme.colorScheme.error else Color.White.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Line 3: file metadata — last-modified date, byte size, and (for the
                // current wallpaper only) the place label. Joined with "·" separators.
                // Hidden entirely when nothing is known so we don't add an empty line.
                val lastModified = state.imageLastModifiedEpochMs[target.href]
                // Both lookups return null for an href missing from its map, leaving that part
                // unknown for libraryMetaParts.
                val contentLength = state.imageContentLengthBytes[target.href]
                // Place label only describes the current wallpaper, so it is shown
                // only when this preview is the current one.
                val placeLabel =
                    state.lastWallpaperPlaceLabel?.takeIf { isCurrent }
                // The parts are joined with " · " after whatever filtering libraryMetaParts
                // applies. An empty list joins to an empty string.
                val metaText =
                    libraryMetaParts(
                        ctx = ctx,
                        lastModifiedEpochMs = lastModified,
                        contentLengthBytes = contentLength,
                        placeLabel = placeLabel,
                    ).joinToString(" · ")
                // An empty metaText means no parts were returned, so the third line is skipped
                // entirely rather than drawn blank.
                if (metaText.isNotEmpty()) {
                    Text(
                        text = metaText,
                        color = Color.White.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Sharing is blocked while an operation is in progress, matching the action buttons at
            // the bottom.
            IconButton(onClick = onShare, enabled = !state.busy) {
                Icon(Icons.Default.Share, contentDescription = stringResource(R.string.nc_library_share), tint = Color.White)
            }
            // Dismiss has no busy check, so the preview can always be closed.
            IconButton(onClick = onDismiss) {
                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.nc_library_preview_close), tint = Color.White)
            }
        }

        // The key pairs href with the framing flag, so switching images or toggling cropping mode
        // yields a different key. The offset is read from caller state on every recomposition, and
        // edits return through the stable lambda above.
        ZoomablePreviewPane(
            paneKey = target.href to framingMode.value,
            enabled = framingEnabled,
            cropOffset = cropOffset.value,
            onCropOffsetChange = onCropOffsetChangeStable,
            modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 8.dp),
        ) { imageModifier, contentScale, onImageSize ->
            LibraryPreviewImage(
                ctx = ctx,
                state = state,
                target = target,
                modifier = imageModifier,
                contentScale = contentScale,
                onImageSize = onImageSize,
            )
        }

        // Bottom padding = the larger of the navigation bar inset and 48.dp, plus 12.dp,
        // so the buttons stay clear of the gesture navigation area.
        Column(
            modifier =
                Modifier.fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp, bottom = bottomTapPadding + 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Cropping mode toggle, shown only when framing is available.
            if (framingAvailable) {
                // Toggling writes the caller's MutableState directly. Because that flag is part of
                // paneKey, it also changes the pane key. Inside the label lambda, `state` is a
                // local string resource id, not the MainUiState parameter.
                FilterChip(
                    selected = framingMode.value,
                    onClick = { framingMode.value = !framingMode.value },
                    label = { // Single self-contained label: "Cropping: Off" / "Cropping: On".
                        val state = if (framingMode.value) R.string.nc_library_preview_framing_on else R.string.nc_library_preview_framing_off
                        Text(
                            "${stringResource(R.string.nc_library_preview_framing)}: " +
                                stringResource(state),
                        )
                    },
                )
                // Gesture hint only applies while cropping mode is on.
                if (framingMode.value) {
                    // This line needs both framingAvailable and framingMode to be true, since it
                    // is nested inside the availability check.
                    Text(
                        text = stringResource(R.string.nc_library_preview_frame_hint),
                        color = Color.White.copy(alpha = 0.75f),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // "Exclude / Include" — toggles whether this wallpaper is part of the carousel.
            TextButton(
                onClick = onToggleExclude,
                enabled = !state.busy,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            ) {
                // The icon shows the action's outcome rather than the current status: an excluded
                // image shows Visibility (include again), and an included one shows VisibilityOff.
                Icon(
                    imageVector = if (isExcluded) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                    contentDescription = null,
                    tint = Color.White,
                )
                Spacer(Modifier.height(0.dp))
                // The label uses the same isExcluded switch as the icon, choosing the undo text
                // for excluded images.
                Text(
                    text =
                        stringResource(
                            if (isExcluded) R.string.nc_library_exclude_undo_action else R.string.nc_library_exclude_action,
                        ),
                    color = Color.White,
                )
            }
            // This outlined button sends onApplyOnly. The filled button below sends
            // onApplyAndAdvance, and both are disabled while busy.
            OutlinedButton(
                onClick = onApplyOnly,
                enabled = !state.busy,
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            ) { Text(stringResource(R.string.wall_apply)) }
            // Primary container and content colors are set explicitly so this button stands out
            // from the outlined apply button above it.
            Button(
                onClick = onApplyAndAdvance,
                enabled = !state.busy,
                modifier = Modifier.fillMaxWidth(),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                    ),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            ) { Text(stringResource(R.string.wall_apply_and_next)) }
        }
    }
}

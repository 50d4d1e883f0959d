/*
 * Builds the library screen from the UI state. It turns each image href into a row by stripping
 * the active account's WebDAV folder prefix, then filters the rows by query, folder and exclusion
 * state, sorts them and shows them as a list or an adaptive grid. A fullscreen preview is drawn
 * over the list whenever `previewTarget` is set. All filter, sort and view state is local
 * `remember` state. Apply, exclude, refresh, share and crop changes go through the view model.
 * `FolderFilterMenu` writes the folder choice back into that state, and the four sort chip icon
 * classes each draw a small decorative direction icon.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.ViewList
import androidx.compose.material.icons.outlined.Wallpaper
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.R
import kotlinx.coroutines.launch

/**
 * The library: the active folder's images as a list or a grid, with search, folder filter, sort
 * and carousel filter; a tap applies an image, a long press opens its preview with apply, exclude
 * and share.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LibraryScreen(inner: PaddingValues, state: MainUiState, viewModel: MainViewModel) {
    // Taken once here and passed to thumbnails, row text and the preview, which need a Context.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // All of these UI states live only in `remember`. They survive recomposition but are reset
    // when the screen leaves composition or the activity is recreated.
    val query = remember { mutableStateOf("") }
    val folderMenuExpanded = remember { mutableStateOf(false) }
    // An empty string means all folders, "/" means the account's root folder, and any other value
    // is a relative folder path taken from `folderOptions`.
    val folderFilter = remember { mutableStateOf("") }
    val sortAscending = remember { mutableStateOf(true) }
    val sortMode = remember { mutableStateOf(LibrarySortMode.FOLDERS) }
    val exclusionFilter = remember { mutableStateOf(LibraryExclusionFilter.ALL) }
    val viewMode = remember { mutableStateOf(LibraryViewMode.LIST) }
    val filtersVisible = remember { mutableStateOf(false) }
    val previewTarget = remember { mutableStateOf<LibraryPreviewTarget?>(null) }
    val listState = rememberLazyListState()
    val gridState = rememberLazyGridState()
    val rootFolderLabel = stringResource(R.string.nc_library_root_folder)
    val allFoldersLabel = stringResource(R.string.nc_library_folder_filter_all)
    // Has no match when `activeAccountId` matches no account. `prefix` then stays empty, and rows
    // fall back to hrefs with their leading slashes trimmed.
    val account = state.accounts.find { it.id == state.activeAccountId }
    // Folder paths are relative to the account's remote folder; "" is that folder itself.
    val prefix = account?.let { "/remote.php/dav/files/${it.userId}/" + it.remoteFolder.trim('/').let { f -> if (f.isEmpty()) f else "$f/" } }.orEmpty()
    // Keyed on the href list and the prefix, so rows are rebuilt only when these change. Filtering
    // and sorting below run again on every recomposition.
    val rows = remember(state.imageHrefs, prefix) {
        state.imageHrefs.map { href ->
            val rel = if (prefix.isNotEmpty() && href.startsWith(prefix)) href.removePrefix(prefix) else href.trimStart('/')
            LibraryRow(href, rel.substringBeforeLast('/', ""), href.substringAfterLast('/'))
        }
    }
    // Root is mapped to "/" so it can be a menu entry separate from "", which stands for all
    // folders. The options are sorted with plain string order, which is case-sensitive.
    val folderOptions = rows.map { it.folderPath.ifEmpty { "/" } }.distinct().sorted()
    val folderFilterDisplay = when (folderFilter.value) {
        "" -> allFoldersLabel
        "/" -> rootFolderLabel
        else -> folderFilter.value
    }
    // A row is shown only if it passes all three checks: the query, the folder filter and the
    // exclusion filter.
    val shown = rows.filter { row ->
        val index = state.imageCarouselIndexByHref[row.href]
        val excluded = row.href in state.excludedImageHrefs
        // The trimmed query matches a file name or folder path case-insensitively, or equals the
        // carousel index exactly. So "3" matches the image at index 3, and also any name or path
        // that contains "3".
        val q = query.value.trim()
        (q.isEmpty() || row.fileName.contains(q, true) || row.folderPath.contains(q, true) || index?.toString() == q) &&
            (folderFilter.value.isEmpty() || row.folderPath.ifEmpty { "/" } == folderFilter.value) &&
            when (exclusionFilter.value) {
                LibraryExclusionFilter.ALL -> true
                LibraryExclusionFilter.IN_CAROUSEL -> !excluded
                LibraryExclusionFilter.EXCLUDED_ONLY -> excluded
            }
    }.let { list ->
        val sorted = when (sortMode.value) {
            // Kotlin's `sortedBy` and `sortedWith` are stable, so ties keep the order of
            // `state.imageHrefs`.
            LibrarySortMode.NAME -> list.sortedBy { it.fileName.lowercase() }
            LibrarySortMode.FOLDERS -> list.sortedWith(compareBy({ it.folderPath.lowercase() }, { it.fileName.lowercase() }))
            // An image with no modified time sorts as 0, so it comes first when ascending.
            LibrarySortMode.DATE -> list.sortedBy { state.imageLastModifiedEpochMs[it.href] ?: 0L }
            // An image with no carousel index sorts as `Int.MAX_VALUE`, so it comes last when
            // ascending.
            LibrarySortMode.INDEX -> list.sortedBy { state.imageCarouselIndexByHref[it.href] ?: Int.MAX_VALUE }
        }
        // Reversing flips the whole list, tie order included. When descending, images with no
        // index come first and images with no date come last.
        if (sortAscending.value) sorted else sorted.reversed()
    }
    // A tap applies with `false`. The preview's apply-and-advance path passes `true` instead.
    val onApplyHref: (String) -> Unit = { viewModel.applyWallpaperByHref(it, false) }
    val onToggleExclude: (String) -> Unit = viewModel::toggleExcluded
    Box(modifier = Modifier.fillMaxSize().padding(inner)) {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Shows the number of images after filtering, not the total number of rows.
                Text(stringResource(R.string.nc_library_count, shown.size), modifier = Modifier.weight(1f).padding(start = 8.dp))
                // The index is looked up in `shown`, so it matches positions in both the list and
                // the grid. Nothing happens if the current wallpaper is filtered out or absent.
                IconButton(onClick = {
                    val index = shown.indexOfFirst { it.href == state.lastWallpaperHref }
                    if (index >= 0) scope.launch { listState.ScrollToSelected(index, gridState, viewMode) }
                }) { Icon(Icons.Outlined.Wallpaper, contentDescription = stringResource(R.string.nc_library_current_wallpaper_short)) }
                IconButton(onClick = { filtersVisible.value = !filtersVisible.value }) {
                    Icon(
                        Icons.Outlined.FilterList,
                        contentDescription = stringResource(if (filtersVisible.value) R.string.nc_library_filters_collapse else R.string.nc_library_filters_expand),
                    )
                }
                IconButton(onClick = {
                    viewMode.value = if (viewMode.value == LibraryViewMode.LIST) LibraryViewMode.GRID else LibraryViewMode.LIST
                }) {
                    Icon(
                        if (viewMode.value == LibraryViewMode.LIST) Icons.Outlined.GridView else Icons.Outlined.ViewList,
                        contentDescription = stringResource(if (viewMode.value == LibraryViewMode.LIST) R.string.nc_library_view_grid else R.string.nc_library_view_list),
                    )
                }
                // Disabled while the view model reports busy, like the row clicks and the folder
                // menu.
                IconButton(onClick = viewModel::refreshLibrary, enabled = !state.busy) {
                    Icon(Icons.Outlined.Refresh, contentDescription = stringResource(R.string.nc_library_refresh))
                }
            }
            // Built on every recomposition, even while the filters are hidden. The second argument
            // is whether more than one folder option exists.
            val filterBar = LibraryScreenAnimatedVisibility(
                state, folderOptions.size > 1, query, folderMenuExpanded, folderFilterDisplay, folderOptions,
                allFoldersLabel, folderFilter, rootFolderLabel, sortAscending, sortMode, exclusionFilter,
            )
            // Passes the `AnimatedVisibilityScope` receiver on to the filter bar.
            AnimatedVisibility(visible = filtersVisible.value) { filterBar.invoke(this) }
            if (shown.isEmpty()) {
                // When there are no rows at all, the general empty text is shown. Otherwise the
                // text depends on the exclusion filter. With ALL, a query or folder filter that
                // matches nothing also falls back to the general text.
                val (title, body) = when {
                    rows.isEmpty() -> R.string.nc_library_empty_title to R.string.nc_library_empty_body
                    exclusionFilter.value == LibraryExclusionFilter.IN_CAROUSEL -> R.string.nc_library_empty_in_carousel_title to R.string.nc_library_empty_in_carousel_body
                    exclusionFilter.value == LibraryExclusionFilter.EXCLUDED_ONLY -> R.string.nc_library_empty_excluded_title to R.string.nc_library_empty_excluded_body
                    else -> R.string.nc_library_empty_title to R.string.nc_library_empty_body
                }
                Text(stringResource(title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
                Text(stringResource(body), modifier = Modifier.padding(horizontal = 16.dp))
            } else if (viewMode.value == LibraryViewMode.LIST) {
                LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                    // Hrefs are used as keys. Lazy lists require unique keys, so
                    // `state.imageHrefs` must hold no duplicates.
                    items(shown, key = { it.href }) { row ->
                        val fileId = state.imageFileIds[row.href]
                        val excluded = row.href in state.excludedImageHrefs
                        val carouselIndex = state.imageCarouselIndexByHref[row.href]
                        val isCurrent = row.href == state.lastWallpaperHref
                        ListItem(
                            headlineContent = { LibraryRowCarouselLabel(carouselIndex, row)() },
                            supportingContent = { LibraryRowSupportingText(row, excluded, isCurrent, state, context, rootFolderLabel)() },
                            leadingContent = { LibraryRowThumbnail(context, state, fileId, true, excluded, isCurrent)() },
                            trailingContent = { LibraryRowActions(onToggleExclude, row, state, carouselIndex, fileId, excluded, previewTarget)() },
                            modifier = Modifier.fillMaxWidth().combinedClickable(
                                enabled = !state.busy,
                                onClick = LibraryScreenApplyHref(onApplyHref, row),
                                onLongClick = LibraryScreenOpenPreview(previewTarget, row, carouselIndex, fileId, excluded),
                            ),
                        )
                    }
                }
            } else {
                // With adaptive cells, the column count is the width divided by 112dp, rounded
                // down. For example, 344dp of width gives 3 columns, each stretched to about
                // 114.7dp.
                LazyVerticalGrid(columns = GridCells.Adaptive(112.dp), state = gridState, modifier = Modifier.fillMaxSize()) {
                    items(shown, key = { it.href }) { row ->
                        val fileId = state.imageFileIds[row.href]
                        val excluded = row.href in state.excludedImageHrefs
                        val carouselIndex = state.imageCarouselIndexByHref[row.href]
                        // There is no `isCurrent` local here. The current-wallpaper check is
                        // passed straight into `LibraryThumbnail` below.
                        Column(
                            modifier = Modifier.padding(4.dp).combinedClickable(
                                enabled = !state.busy,
                                onClick = ApplyHrefAction(row, onApplyHref),
                                onLongClick = OpenPreviewFromSlotAction(row, carouselIndex, fileId, excluded, previewTarget),
                            ),
                        ) {
                            // The thumbnail is kept square, and excluded images are dimmed to 45%
                            // opacity.
                            LibraryThumbnail(
                                context, state, fileId, 256, true,
                                Modifier.fillMaxWidth().aspectRatio(1f).alpha(if (excluded) 0.45f else 1f),
                                row.href == state.lastWallpaperHref,
                            )
                            LibraryScreenRowTitle(carouselIndex, row)()
                        }
                    }
                }
            }
        }
        // The preview is drawn after the Column inside the same Box, so it covers the library. Its
        // black background hides the list behind it.
        val target = previewTarget.value
        if (target != null) {
            // Both states are keyed on the href. Opening a different image resets framing mode and
            // reloads that image's crop offset from the view model.
            val framingMode = remember(target.href) { mutableStateOf(false) }
            val cropOffset = remember(target.href) { mutableStateOf(viewModel.cropOffset(target.href)) }
            // Clearing the target removes the whole overlay on the next recomposition.
            val close = { previewTarget.value = null }
            Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
                LibraryFullscreenPreviewContent(
                    state = state,
                    ctx = context,
                    target = target,
                    rootFolderLabel = rootFolderLabel,
                    isCurrent = target.href == state.lastWallpaperHref,
                    carouselIndex = state.imageCarouselIndexByHref[target.href],
                    isExcluded = target.href in state.excludedImageHrefs,
                    framingMode = framingMode,
                    cropOffset = cropOffset,
                    framingAvailable = target.fileId != null,
                    framingEnabled = framingMode.value,
                    onShare = { viewModel.shareLibraryImage(target.href, target.fileName) },
                    onToggleExclude = ToggleExcludeFromMenuAction(LibraryRow(target.href, target.folderPath, target.fileName), onToggleExclude),
                    onApplyOnly = { close(); viewModel.applyWallpaperByHref(target.href, false) },
                    onApplyAndAdvance = { close(); viewModel.applyWallpaperByHref(target.href, true) },
                    onCropOffsetChange = { viewModel.updateCropOffset(target.href, it) },
                    onDismiss = close,
                )
            }
        }
    }
}

/**
 * Holds the values captured from `LibraryScreen`. Its `invoke` is an extension on
 * `ExposedDropdownMenuBoxScope`, so it can only be called inside an `ExposedDropdownMenuBox`,
 * which provides `menuAnchor` and `ExposedDropdownMenu`. Choosing an item writes `folderFilter`
 * and closes the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class FolderFilterMenu(
    private val state: MainUiState,
    private val folderFilterDisplay: String,
    private val folderMenuExpanded: MutableState<Boolean>,
    private val folderOptions: List<String>,
    private val allFoldersLabel: String,
    private val folderFilter: MutableState<String>,
    private val rootFolderLabel: String,
) {
    @Composable
    operator fun ExposedDropdownMenuBoxScope.invoke() {
        val shape = RoundedCornerShape(12.dp)
        // The anchor is enabled only when not busy, so the menu cannot be opened by tapping while
        // the view model is busy.
        val modifier = Modifier.fillMaxWidth().menuAnchor(
            MenuAnchorType.PrimaryNotEditable,
            !state.busy
        )
        // Read-only field; the value is only changed through the menu below
        OutlinedTextField(
            value = folderFilterDisplay,
            onValueChange = {},
            modifier = modifier,
            singleLine = true,
            readOnly = true,
            enabled = !state.busy,
            label = { Text(text = stringResource(R.string.library_folder_filter)) },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = folderMenuExpanded.value)
            },
            colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors(),
            shape = shape
        )
        // Open state comes from `folderMenuExpanded`. An outside tap or back press sets it to
        // false without changing the filter.
        ExposedDropdownMenu(
            expanded = folderMenuExpanded.value,
            onDismissRequest = { folderMenuExpanded.value = false }
        ) {
            // The first entry clears the filter to "", which `LibraryScreen` treats as all
            // folders.
            DropdownMenuItem(
                text = { Text(allFoldersLabel) },
                onClick = {
                    folderFilter.value = ""
                    folderMenuExpanded.value = false
                }
            )
            // Entries follow the order of `folderOptions`. "/" is labelled with the root folder
            // text but stored as "/".
            folderOptions.forEach { folder ->
                DropdownMenuItem(
                    text = { Text(if (folder == "/") rootFolderLabel else folder) },
                    onClick = {
                        folderFilter.value = folder
                        folderMenuExpanded.value = false
                    }
                )
            }
        }
    }
}

/**
 * Draws the given direction icon at 16dp. Its content description is null, so screen readers skip
 * it.
 */
internal class FoldersSortChipIcon(private val directionIcon: ImageVector) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = directionIcon,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
}

/**
 * Same 16dp decorative icon as `FoldersSortChipIcon`. Only the icon passed in changes what is
 * shown.
 */
internal class NameSortChipIcon(private val directionIcon: ImageVector) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = directionIcon,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
}

/**
 * Same 16dp decorative icon as `FoldersSortChipIcon`, with no content description.
 */
internal class DateSortChipIcon(private val directionIcon: ImageVector) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = directionIcon,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
}

/**
 * Same 16dp decorative icon as `FoldersSortChipIcon`, with no content description.
 */
internal class IndexSortChipIcon(private val directionIcon: ImageVector) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = directionIcon,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
}

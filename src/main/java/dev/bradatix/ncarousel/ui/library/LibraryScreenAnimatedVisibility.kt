/*
 * Draws the library's filter bar: a search field, an optional folder dropdown, and a horizontally
 * scrolling row of sort and inclusion chips. The class keeps no state of its own. Each control
 * writes straight into a MutableState holder passed in by the caller, and reading those holders
 * while composing makes the bar redraw when they change. Sort chips hand their mode to
 * selectSortMode together with both sort holders. The two exclusion chips each toggle between
 * their own value and ALL. Only the two text fields turn off while state.busy is true; the chips
 * stay active.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState

/**
 * Plain constructor values such as folderFilterDisplay, folderOptions and the labels are fixed for
 * this instance, so the caller must build a new instance to change them. The MutableState fields
 * are both read and written on each composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class LibraryScreenAnimatedVisibility(
    private val state: MainUiState,
    private val showFolderFilter: Boolean,
    private val query: MutableState<String>,
    private val folderMenuExpanded: MutableState<Boolean>,
    private val folderFilterDisplay: String,
    private val folderOptions: List<String>,
    private val allFoldersLabel: String,
    private val folderFilter: MutableState<String>,
    private val rootFolderLabel: String,
    private val sortAscending: MutableState<Boolean>,
    private val sortMode: MutableState<LibrarySortMode>,
    private val exclusionFilter: MutableState<LibraryExclusionFilter>,
) {
    /**
     * Must run inside composition, because it reads query, folderMenuExpanded, sortMode,
     * sortAscending and exclusionFilter, and writing any of them redraws the bar.
     */
    @Composable
    fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Every edit stores the raw text in query with no trimming, so clearing the field
            // stores an empty string.
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(),
                label = { Text("Search rows, folder, tags, index or carousel path") },
                placeholder = { Text("Search rows, folder, tags, index or carousel path") },
                leadingIcon = {
                    Icon(
                        Icons.Outlined.Search,
                        contentDescription = "Search library",
                    )
                },
            )
            // When showFolderFilter is false the dropdown is not composed at all, and folderFilter
            // keeps whatever value it already has.
            if (showFolderFilter) {
                ExposedDropdownMenuBox(
                    expanded = folderMenuExpanded.value,
                    onExpandedChange = { expanded ->
                        folderMenuExpanded.value = expanded
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The field is read-only with a no-op onValueChange, so it only shows
                    // folderFilterDisplay. menuAnchor ties it to the box so that taps reach
                    // onExpandedChange and toggle folderMenuExpanded.
                    OutlinedTextField(
                        value = folderFilterDisplay,
                        onValueChange = {},
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                        enabled = !state.busy,
                        readOnly = true,
                        singleLine = true,
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = folderMenuExpanded.value)
                        },
                    )
                    // Dismissing the menu without picking an item only collapses it and leaves
                    // folderFilter unchanged.
                    ExposedDropdownMenu(
                        expanded = folderMenuExpanded.value,
                        onDismissRequest = { folderMenuExpanded.value = false },
                    ) {
                        // Picking this item writes an empty string, so the empty value is what
                        // this control stores for the all-folders choice.
                        DropdownMenuItem(
                            text = { Text(allFoldersLabel) },
                            onClick = {
                                folderFilter.value = ""
                                folderMenuExpanded.value = false
                            },
                        )
                        // Each item stores its exact option string; only the displayed text swaps
                        // "/" for rootFolderLabel. For example, tapping the item showing
                        // rootFolderLabel sets folderFilter to "/". Duplicate options would appear
                        // as separate items.
                        folderOptions.forEach { folder ->
                            DropdownMenuItem(
                                // The root folder is shown with its own label
                                text = { Text(if (folder == "/") rootFolderLabel else folder) },
                                onClick = {
                                    folderFilter.value = folder
                                    folderMenuExpanded.value = false
                                },
                            )
                        }
                    }
                }
            }
            // horizontalScroll lets the six chips run past a narrow screen instead of wrapping.
            // rememberScrollState keeps the scroll offset across recompositions.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // All four sort chips share this one arrow, but only the chip for the current
                // sortMode shows it, so the direction reads as belonging to the active sort.
                val arrowIcon = if (sortAscending.value) {
                    Icons.Outlined.ArrowUpward
                } else {
                    Icons.Outlined.ArrowDownward
                }
                // The chip does not set sortMode or sortAscending itself. selectSortMode receives
                // both holders plus FOLDERS and decides how they change.
                FilterChip(
                    selected = sortMode.value == LibrarySortMode.FOLDERS,
                    onClick = {
                        selectSortMode(sortMode, sortAscending, LibrarySortMode.FOLDERS)
                    },
                    label = { Text("Folders") },
                    leadingIcon = if (sortMode.value == LibrarySortMode.FOLDERS) {
                        { Icon(arrowIcon, contentDescription = null) }
                    } else {
                        // Unselected sort chips pass null, which removes the icon slot entirely
                        // rather than leaving an empty gap.
                        null
                    },
                )
                FilterChip(
                    selected = sortMode.value == LibrarySortMode.NAME,
                    onClick = { selectSortMode(sortMode, sortAscending, LibrarySortMode.NAME) },
                    label = { Text("Name") },
                    leadingIcon = if (sortMode.value == LibrarySortMode.NAME) {
                        { Icon(arrowIcon, contentDescription = null) }
                    } else {
                        null
                    },
                )
                FilterChip(
                    selected = sortMode.value == LibrarySortMode.DATE,
                    onClick = { selectSortMode(sortMode, sortAscending, LibrarySortMode.DATE) },
                    label = { Text("Date") },
                    leadingIcon = if (sortMode.value == LibrarySortMode.DATE) {
                        { Icon(arrowIcon, contentDescription = null) }
                    } else {
                        null
                    },
                )
                FilterChip(
                    selected = sortMode.value == LibrarySortMode.INDEX,
                    onClick = { selectSortMode(sortMode, sortAscending, LibrarySortMode.INDEX) },
                    label = { Text("Index") },
                    leadingIcon = if (sortMode.value == LibrarySortMode.INDEX) {
                        { Icon(arrowIcon, contentDescription = null) }
                    } else {
                        null
                    },
                )
                // Tapping while IN_CAROUSEL is active resets to ALL; otherwise it selects
                // IN_CAROUSEL. Because both exclusion chips write the same holder, at most one of
                // them is ever selected. For example, tapping Included while Excluded is on
                // switches straight to IN_CAROUSEL.
                FilterChip(
                    selected = exclusionFilter.value == LibraryExclusionFilter.IN_CAROUSEL,
                    onClick = {
                        exclusionFilter.value =
                            if (exclusionFilter.value == LibraryExclusionFilter.IN_CAROUSEL) LibraryExclusionFilter.ALL else LibraryExclusionFilter.IN_CAROUSEL
                    },
                    label = { Text("Included") },
                    leadingIcon = { Icon(Icons.Outlined.Check, contentDescription = null) },
                )
                // Mirrors the Included chip for EXCLUDED_ONLY, so tapping it twice returns to ALL.
                // Unlike the sort chips, its Close icon shows whether or not the chip is selected.
                FilterChip(
                    selected = exclusionFilter.value == LibraryExclusionFilter.EXCLUDED_ONLY,
                    onClick = {
                        exclusionFilter.value =
                            if (exclusionFilter.value == LibraryExclusionFilter.EXCLUDED_ONLY) LibraryExclusionFilter.ALL else LibraryExclusionFilter.EXCLUDED_ONLY
                    },
                    label = { Text("Excluded") },
                    leadingIcon = { Icon(Icons.Outlined.Close, contentDescription = null) },
                )
            }
        }
    }
}

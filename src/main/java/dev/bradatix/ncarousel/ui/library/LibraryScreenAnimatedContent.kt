/*
 * Draws the library's filter controls as an extension on AnimatedVisibilityScope: a search field,
 * an optional folder dropdown and a horizontally scrolling row of four sort chips. The caller owns
 * all state and passes it in as MutableState objects, so edits made here trigger recomposition
 * wherever that state is read. Every read and write goes through helper functions such as
 * queryText and selectSortMode rather than touching value directly. Each folder choice writes a
 * string into folderFilter and then closes the menu.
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
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.R

// Search field, optional folder filter and sort chips shown inside the library's AnimatedVisibility.
internal class LibraryScreenAnimatedContent(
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
) {
    /**
     * ExposedDropdownMenuBox and its menu are experimental Material3 APIs, so the opt-in is
     * required to compile.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The search field is disabled while state.busy is true; its text is read through
            // queryText, and each edit is handed to setQueryText.
            OutlinedTextField(value = queryText(query), onValueChange = { setQueryText(query, it) }, singleLine = true, label = { Text(stringResource(R.string.nc_search)) }, placeholder = { Text(stringResource(R.string.nc_search_placeholder)) }, leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) }, enabled = !state.busy, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = OutlinedTextFieldDefaults.colors())
            // When showFolderFilter is false the dropdown is not composed at all, and folderFilter
            // keeps whatever value it already holds.
            if (showFolderFilter) {
                ExposedDropdownMenuBox(expanded = folderMenuExpanded(folderMenuExpanded), onExpandedChange = { setFolderMenuExpanded(folderMenuExpanded, it) }, modifier = Modifier.fillMaxWidth()) {
                    // The anchor field is read-only and disabled so it cannot take typed text, and
                    // its disabled colours are mapped to normal surface, outline and onSurface
                    // colours so it does not look greyed out; menuAnchor positions the menu
                    // against it.
                    OutlinedTextField(value = folderFilterDisplay, onValueChange = {}, readOnly = true, enabled = false, label = { Text(stringResource(R.string.nc_folder_filter)) }, trailingIcon = { Icon(Icons.Outlined.ArrowDropDown, contentDescription = null) }, modifier = Modifier.menuAnchor().fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = OutlinedTextFieldDefaults.colors(disabledTextColor = MaterialTheme.colorScheme.onSurface, disabledBorderColor = MaterialTheme.colorScheme.outline, disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant, disabledTrailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant, disabledContainerColor = MaterialTheme.colorScheme.surface))
                    ExposedDropdownMenu(expanded = folderMenuExpanded(folderMenuExpanded), onDismissRequest = { setFolderMenuExpanded(folderMenuExpanded, false) }) {
                        // The all-folders entry stores the literal "all" in folderFilter instead
                        // of a folder name.
                        DropdownMenuItem(text = { Text(allFoldersLabel) }, onClick = { setFolderFilter(folderFilter, "all"); setFolderMenuExpanded(folderMenuExpanded, false) })
                        // Only the label is swapped for ":root:", so picking the root entry shows
                        // rootFolderLabel but stores the raw string ":root:" in folderFilter.
                        folderOptions.forEach { folder -> DropdownMenuItem(text = { Text(if (folder == ":root:") rootFolderLabel else folder) }, onClick = { setFolderFilter(folderFilter, folder); setFolderMenuExpanded(folderMenuExpanded, false) }) }
                    }
                }
            }
            // horizontalScroll lets the chips scroll sideways when the row is wider than the
            // screen instead of being clipped.
            Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The direction icon is chosen once per composition, and only the selected chip
                // shows it; for example, with sortMode NAME and sortAscending false, just the name
                // chip shows a down arrow.
                val arrow = if (sortAscending(sortAscending)) Icons.Outlined.ArrowUpward else Icons.Outlined.ArrowDownward
                // Each chip hands both sortMode and sortAscending to selectSortMode, so that
                // helper decides how a click changes mode and direction; an unselected chip gets a
                // null leadingIcon.
                FilterChip(selected = sortMode(sortMode) == LibrarySortMode.FOLDERS, onClick = { selectSortMode(sortMode, sortAscending, LibrarySortMode.FOLDERS) }, label = { Text(stringResource(R.string.nc_sort_folders)) }, leadingIcon = if (sortMode(sortMode) == LibrarySortMode.FOLDERS) { { Icon(imageVector = arrow, contentDescription = null) } } else null)
                FilterChip(selected = sortMode(sortMode) == LibrarySortMode.NAME, onClick = { selectSortMode(sortMode, sortAscending, LibrarySortMode.NAME) }, label = { Text(stringResource(R.string.nc_sort_name)) }, leadingIcon = if (sortMode(sortMode) == LibrarySortMode.NAME) { { Icon(imageVector = arrow, contentDescription = null) } } else null)
                FilterChip(selected = sortMode(sortMode) == LibrarySortMode.DATE, onClick = { selectSortMode(sortMode, sortAscending, LibrarySortMode.DATE) }, label = { Text(stringResource(R.string.nc_sort_date)) }, leadingIcon = if (sortMode(sortMode) == LibrarySortMode.DATE) { { Icon(imageVector = arrow, contentDescription = null) } } else null)
                // The index chip follows the same pattern as the other three chips, with INDEX as
                // its mode.
                FilterChip(selected = sortMode(sortMode) == LibrarySortMode.INDEX, onClick = { selectSortMode(sortMode, sortAscending, LibrarySortMode.INDEX) }, label = { Text(stringResource(R.string.nc_sort_index)) }, leadingIcon = if (sortMode(sortMode) == LibrarySortMode.INDEX) { { Icon(imageVector = arrow, contentDescription = null) } } else null)
            }
        }
    }
}

/*
 * Renders the library's folder filter inside an exposed dropdown box. A read-only outlined field
 * shows the current choice and anchors the menu. The menu lists an all-folders entry and then one
 * entry per folder option. A selection writes the shared folderFilter state, where null means no
 * filter and a blank string means the root folder, and every entry also closes the menu. The
 * caller owns both mutable states and the display text, and while state.busy is true the field and
 * its anchor are disabled.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.R

/**
 * Campo de solo lectura con el menú desplegable para filtrar la biblioteca por carpeta.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.FolderFilterMenuContent(
    state: MainUiState,
    folderFilterDisplay: String,
    folderMenuExpanded: MutableState<Boolean>,
    folderOptions: List<String>,
    allFoldersLabel: String,
    folderFilter: MutableState<String?>,
    rootFolderLabel: String
) {
                // Input is ignored because the field is read-only, so the visible text changes
                // only when the caller passes a new folderFilterDisplay.
                OutlinedTextField(
                    value = folderFilterDisplay,
                    onValueChange = {},
                    modifier = Modifier
                        .fillMaxWidth()
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable, !state.busy),
                    enabled = !state.busy,
                    readOnly = true,
                    label = { Text(stringResource(R.string.filter_folder_label)) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = folderMenuExpanded.value) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors()
                )
                // Dismissing the menu by tapping outside it or pressing back only collapses it and
                // leaves folderFilter unchanged.
                ExposedDropdownMenu(
                    expanded = folderMenuExpanded.value,
                    onDismissRequest = { folderMenuExpanded.value = false }
                ) {
                    // Null clears the filter, which is distinct from the empty string that selects
                    // the root folder.
                    DropdownMenuItem(
                        text = { Text(allFoldersLabel) },
                        onClick = {
                            folderFilter.value = null
                            folderMenuExpanded.value = false
                        }
                    )
                    // The raw option is stored, not its label, so an option of "" shows
                    // rootFolderLabel and sets the filter to "". Duplicate options produce
                    // duplicate entries.
                    folderOptions.forEach { option ->
                        // Una carpeta en blanco es la raíz
                        val label = if (option.isBlank()) rootFolderLabel else option
                        DropdownMenuItem(
                            text = { Text(label) },
                            onClick = {
                                folderFilter.value = option
                                folderMenuExpanded.value = false
                            }
                        )
                    }
                }
}

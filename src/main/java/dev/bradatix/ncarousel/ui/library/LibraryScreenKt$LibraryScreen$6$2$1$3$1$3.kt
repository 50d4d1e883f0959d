package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.R

internal class `LibraryScreenKt$LibraryScreen$6$2$1$3$1$3`(
    private val `$state`: MainUiState,
    private val `$folderFilterDisplay`: String,
    private val `$folderMenuExpanded`: MutableState<Boolean>,
    private val `$folderOptions`: List<String>,
    private val `$allFoldersLabel`: String,
    private val `$folderFilter`: MutableState<String>,
    private val `$rootFolderLabel`: String,
) {
    @Composable
    operator fun ExposedDropdownMenuBoxScope.invoke() {
        val shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp)
        // The anchor is disabled while busy, matching the field's enabled flag, so the menu cannot
        // open mid-operation. PrimaryNotEditable suits the read-only field.
        val modifier = Modifier.fillMaxWidth().menuAnchor(
            MenuAnchorType.PrimaryNotEditable,
            !`$state`.busy
        )
        // Read-only field; the value is only changed through the menu below
        androidx.compose.material3.OutlinedTextField(
            value = `$folderFilterDisplay`,
            onValueChange = {},
            modifier = modifier,
            singleLine = true,
            readOnly = true,
            enabled = !`$state`.busy,
            label = { androidx.compose.material3.Text(text = stringResource(R.string.library_folder_filter)) },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = `$folderMenuExpanded`.value)
            },
            colors = androidx.compose.material3.ExposedDropdownMenuDefaults.outlinedTextFieldColors(),
            shape = shape
        )
        // Dismissing only closes the menu and leaves the current filter unchanged.
        ExposedDropdownMenu(
            expanded = `$folderMenuExpanded`.value,
            onDismissRequest = { `$folderMenuExpanded`.value = false }
        ) {
            // This is always the first entry, ahead of every folder option. Choosing it stores an
            // empty string as the filter.
            DropdownMenuItem(
                text = { Text(`$allFoldersLabel`) },
                onClick = {
                    `$folderFilter`.value = ""
                    `$folderMenuExpanded`.value = false
                }
            )
            // The entry "/" is shown with the root label but stored as "/" itself. Every choice
            // also closes the menu.
            `$folderOptions`.forEach { folder ->
                DropdownMenuItem(
                    text = { Text(if (folder == "/") `$rootFolderLabel` else folder) },
                    onClick = {
                        `$folderFilter`.value = folder
                        `$folderMenuExpanded`.value = false
                    }
                )
            }
        }
    }
}

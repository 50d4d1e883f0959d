/*
 * Holds the dialog's state in three remembered values. path is the folder shown, relative to the
 * user root ("" is the root). children is the last load result, null while loading. reload is a
 * counter that forces a fetch again. A LaunchedEffect on path and reload clears children and asks
 * onLoadFolderChildren for the new list, whose callback stores it. Tapping a child or Up only
 * changes path, and the confirm button hands back that path.
 */
package dev.bradatix.ncarousel.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.R

/**
 * Browses the account's folders from [currentPath]: lists the children through
 * [onLoadFolderChildren], opens one on a tap, goes up, and hands back the folder shown.
 */
@Composable
fun RemoteFolderPickerDialog(
    currentPath: String,
    onLoadFolderChildren: (String, (Result<List<String>>) -> Unit) -> Unit,
    onDismiss: () -> Unit,
    onFolderSelected: (String) -> Unit,
) {
    // Not keyed on currentPath, so later changes to it do not move the dialog while it is open; "
    // /Photos/ " starts as "Photos".
    var path by remember { mutableStateOf(currentPath.trim().trim('/')) }
    var children by remember { mutableStateOf<Result<List<String>>?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    // Runs again whenever path or reload changes; clearing children first brings back the spinner.
    LaunchedEffect(path, reload) {
        children = null
        onLoadFolderChildren(path) { children = it }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.folder_picker_title)) },
        text = {
            Column {
                Text(path.ifEmpty { stringResource(R.string.folder_picker_root) }, style = MaterialTheme.typography.labelLarge)
                if (path.isNotEmpty()) {
                    // Drops the last segment: "a/b" becomes "a", and "a" becomes "" because the
                    // missing-delimiter default is "".
                    TextButton(onClick = { path = path.substringBeforeLast('/', "") }) { Text(stringResource(R.string.folder_picker_up)) }
                }
                val result = children
                when {
                    result == null -> CircularProgressIndicator(modifier = Modifier.padding(16.dp))
                    result.isFailure -> {
                        // Shows the exception's message, or an empty line when it has none.
                        Text(result.exceptionOrNull()?.message.orEmpty(), color = MaterialTheme.colorScheme.error)
                        // The path stays the same, so only the counter change restarts the effect.
                        TextButton(onClick = { reload++ }) { Text(stringResource(R.string.folder_picker_retry)) }
                    }
                    result.getOrThrow().isEmpty() -> Text(stringResource(R.string.folder_picker_empty))
                    else -> LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                        // Each child becomes the new path as a whole, so the loader must return
                        // full paths relative to the root; only the last segment is shown.
                        items(result.getOrThrow()) { child ->
                            Text(
                                child.substringAfterLast('/'),
                                modifier = Modifier.fillMaxWidth().clickable { path = child }.padding(vertical = 12.dp),
                            )
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onFolderSelected(path) }) { Text(stringResource(R.string.folder_picker_use_this)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.folder_picker_cancel)) } },
    )
}

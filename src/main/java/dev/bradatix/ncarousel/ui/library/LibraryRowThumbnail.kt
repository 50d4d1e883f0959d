/*
 * Draws a library row's thumbnail by passing the file id, the loadThumb flag and the shared UI
 * state to LibraryThumbnail, with a 48 dp size. Excluded rows are drawn faded.
 */
package dev.bradatix.ncarousel.ui.library

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState

class LibraryRowThumbnail(
    private val ctx: Context,
    private val state: MainUiState,
    private val fileId: Long?,
    private val loadThumb: Boolean,
    private val isExcluded: Boolean,
    private val isCurrent: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LibraryThumbnail(
            ctx, 
            state, 
            fileId, 
            192, 
            loadThumb, 
            Modifier.size(48.dp).then(if (isExcluded) Modifier.alpha(0.45f) else Modifier),
            isCurrent
        )
    }
}

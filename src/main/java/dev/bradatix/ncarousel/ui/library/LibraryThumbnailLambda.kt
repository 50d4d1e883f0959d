/*
 * Composable lambda that draws the row's LibraryThumbnail at 48 dp, using the server URL and
 * credentials from the UI state, faded when excluded and highlighted when current.
 */
package dev.bradatix.ncarousel.ui.library

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState

/** Miniature [LibraryThumbnail] de la ligne. */
internal class LibraryThumbnailLambda(
    private val ctx: Context,
    private val state: MainUiState,
    private val fileId: Long?,
    private val isExcluded: Boolean,
    private val isCurrent: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // 192 px matches 48 dp at 4x density; a null fileId is passed through unchanged.
        LibraryThumbnail(
            ctx = ctx,
            serverUrl = state.serverUrl,
            loginName = state.loginName,
            password = state.password,
            fileId = fileId,
            sizePx = 192,
            modifier =
                Modifier
                    .size(48.dp)
                    .then(
                        if (isExcluded) Modifier.alpha(0.45f) else Modifier,
                    ),
            showCurrentHighlight = isCurrent,
        )
    }
}

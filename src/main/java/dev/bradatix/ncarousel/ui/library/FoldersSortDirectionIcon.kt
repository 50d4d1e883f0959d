/*
 * Draws the given vector as a 16dp decorative icon, with no content description, so accessibility
 * services skip it.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
internal fun FoldersSortDirectionIcon(directionIcon: ImageVector) {
    // No tint is passed, so the icon takes the current content color.
    Icon(
                imageVector = directionIcon,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
}

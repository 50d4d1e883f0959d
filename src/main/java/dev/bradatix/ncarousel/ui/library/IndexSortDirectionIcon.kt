/*
 * Draws the given direction vector at a fixed 16dp size, with a null description, so screen
 * readers ignore it.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
internal fun IndexSortDirectionIcon(directionIcon: ImageVector) {
    // No tint is given, so the color comes from the enclosing content color.
    Icon(
                imageVector = directionIcon,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
}

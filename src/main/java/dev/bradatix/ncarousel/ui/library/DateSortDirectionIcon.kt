/*
 * Renders the passed vector as a 16dp icon, which accessibility treats as decorative because it
 * has no content description.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
internal fun DateSortDirectionIcon(directionIcon: ImageVector) {
    // The tint is left at its default, so the icon follows the local content color.
    Icon(
                imageVector = directionIcon,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
}

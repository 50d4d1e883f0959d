/*
 * Shows the supplied direction vector at 16dp as a purely decorative icon, with a null content
 * description.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
internal fun NameSortDirectionIcon(directionIcon: ImageVector) {
    // With no tint argument, the icon uses the surrounding content color.
    Icon(
                imageVector = directionIcon,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
}

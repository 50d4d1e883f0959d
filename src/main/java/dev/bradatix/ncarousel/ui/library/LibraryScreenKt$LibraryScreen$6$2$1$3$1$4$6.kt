package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Decorative 16 dp icon. Its contentDescription is null, so accessibility services skip it and
 * rely on nearby text.
 */
internal class `LibraryScreenKt$LibraryScreen$6$2$1$3$1$4$6`(private val `$directionIcon`: ImageVector) {
    @Composable
    operator fun invoke() {
        androidx.compose.material3.Icon(
            imageVector = `$directionIcon`,
            contentDescription = null,
            modifier = androidx.compose.ui.Modifier.size(16.dp)
        )
    }
}

/*
 * Wraps content in MaterialTheme with a light scheme that sets only primary, onPrimary,
 * secondaryContainer and tertiary; every other role keeps lightColorScheme defaults.
 */
package dev.bradatix.ncarousel.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's Material theme: Nextcloud blue on light surfaces. */
@Composable
fun NCarouselTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Color(0xFF0082C9),
            onPrimary = Color.White,
            secondaryContainer = Color(0xFFD3E8F7),
            tertiary = Color(0xFF00679E),
        ),
        content = content,
    )
}

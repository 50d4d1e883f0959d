/*
 * Builds a Material 3 top app bar as a composable function object. The up-navigation callback is
 * fixed when the object is constructed and is handed to the navigation icon each time the bar is
 * composed.
 */
package dev.bradatix.ncarousel.ui

import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

class TopBarWithNavigation(private val navigateUp: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Window insets are limited to the horizontal sides, so the bar adds no top status-bar
        // padding of its own. The container uses the primary color, and the icon and title use
        // onPrimary so they contrast with it.
        TopAppBar(
            title = { HomeScreenTitle() },
            navigationIcon = { NavigateUpIcon(navigateUp) },
            windowInsets = TopAppBarDefaults.windowInsets.only(
                WindowInsetsSides.Horizontal
            ),
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary,
                navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                titleContentColor = MaterialTheme.colorScheme.onPrimary,
            ),
        )
    }

}

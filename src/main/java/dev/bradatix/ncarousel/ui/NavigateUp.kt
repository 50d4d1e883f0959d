package dev.bradatix.ncarousel.ui

import androidx.compose.material3.DrawerState

internal suspend fun navigateUp(
    drawerState: DrawerState,
    currentRoute: String?,
    navController: androidx.navigation.NavHostController,
) {
    // An open drawer is closed first. Back navigation happens only while the drawer is closed.
    if (!drawerState.isOpen) {
        if (currentRoute != null && currentRoute != "main") {
            // Fall back to the main route when there is nothing to pop.
            if (!navController.popBackStack()) {
                // Passing false keeps main on the stack.
                navController.popBackStack("main", false)
            }
        }
    } else {
        drawerState.close()
    }
}

package dev.bradatix.ncarousel.ui

import androidx.compose.material3.DrawerState

/**
 * Suspends until the close animation ends; call from a coroutine scope.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
  drawerState.close()
}

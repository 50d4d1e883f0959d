/*
 * Builds the content lambdas for the navigation destinations, each with an AnimatedContentScope
 * receiver and the back stack entry, which none of them reads. The main route draws MainScreen
 * with its own drawer top bar. Every other route wraps its page in ScreenWithTopBar with
 * navigateUp and passes the scaffold padding on to the page.
 */
package dev.bradatix.ncarousel.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.ui.about.AboutScreen
import dev.bradatix.ncarousel.ui.library.LibraryScreen
import kotlinx.coroutines.CoroutineScope

/** The "main" route: the current wallpaper and the carousel's actions. */
internal fun MainRouteContent(
    scope: CoroutineScope,
    drawerState: DrawerState,
    state: MainUiState,
    viewModel: MainViewModel,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MainScreen(scope, drawerState, state, viewModel)
}

/** The "settings" route, laid out by HomeScreenShellContent. */
internal fun SettingsRouteContent(
    navigateUp: () -> Unit,
    state: MainUiState,
    viewModel: MainViewModel,
    context: Context,
    onNotifyChange: (Boolean) -> Unit,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ScreenWithTopBar(navigateUp) { inner -> HomeScreenShellContent(inner, state, viewModel, context, onNotifyChange) }
}

/**
 * The library page gets the padding, the state and the view model.
 */
internal fun LibraryRouteContent(
    navigateUp: () -> Unit,
    state: MainUiState,
    viewModel: MainViewModel,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ScreenWithTopBar(navigateUp) { inner -> LibraryScreen(inner, state, viewModel) }
}

/**
 * The about page needs only the padding and a Context.
 */
internal fun AboutRouteContent(
    navigateUp: () -> Unit,
    context: Context,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ScreenWithTopBar(navigateUp) { inner -> AboutScreen(inner, context) }
}

/*
 * Supplies the body of the signed-in screen: the scaffold calls this object with its inner
 * padding, and it lays out a navigation host and a snackbar host inside one padded, full-size box.
 * Each route string maps to its own route-content object. Each object is built from the
 * constructor arguments, so each screen receives only the state, view model and callbacks it uses.
 * The navigation controller decides which route is shown and opens on "main".
 */
package dev.bradatix.ncarousel.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal class AuthenticatedShellContent(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val state: MainUiState,
    private val viewModel: MainViewModel,
    private val navigateUp: () -> Unit,
    private val context: Context,
    private val onNotifyChange: (Boolean) -> Unit,
    private val snackbar: SnackbarHostState,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(scaffoldInner: PaddingValues) {
        // The scaffold's inner padding is applied once here, so neither the routes nor the
        // snackbar draw into the space the scaffold reserves.
        Box(modifier = Modifier.fillMaxSize().padding(scaffoldInner)) {
            // Route names must match the strings other code passes to navController.navigate; an
            // unknown name has no destination in this graph.
            NavHost(
                navController = navController,
                startDestination = "main",
                modifier = Modifier.fillMaxSize(),
            ) {
                composable("main", content = MainRouteContent(scope, drawerState, state, viewModel))
                composable("settings", content = SettingsRouteContent(navigateUp, state, viewModel, context, onNotifyChange))
                composable("library", content = LibraryRouteContent(navigateUp, state, viewModel))
                composable("about", content = AboutRouteContent(navigateUp, context))
            }
            // It is declared after the NavHost in the same Box, so it draws on top of whichever
            // route is showing, pinned to the bottom centre.
            SnackbarHost(
                hostState = snackbar,
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }
}

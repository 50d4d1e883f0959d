/*
 * Lays out the home page and the shared scaffold for the other routes. ScreenWithTopBar wraps a
 * route's content under the top bar that TopBarWithNavigation supplies. MainScreen reads
 * everything it shows from MainUiState and sends each button press to MainViewModel, and every
 * action button is disabled while state.busy is true. The EXIF lines are the one piece of local
 * state: they are filled only when the user asks for them, through a callback from the view model.
 */
package dev.bradatix.ncarousel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A route's page under the app's top bar with the back arrow. */
@Composable
internal fun ScreenWithTopBar(navigateUp: () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    // TopBarWithNavigation(navigateUp) returns a composable lambda, which the trailing () then
    // calls inside the topBar slot.
    Scaffold(topBar = { TopBarWithNavigation(navigateUp)() }, content = content)
}

/** The home page: the last wallpaper with its place and EXIF lines, the library size and the carousel's actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MainScreen(scope: CoroutineScope, drawerState: DrawerState, state: MainUiState, viewModel: MainViewModel) {
    // Keyed on the href, so a new wallpaper resets the lines to null and the old image's EXIF
    // stops showing until it is loaded again.
    var exifLines by remember(state.lastWallpaperHref) { mutableStateOf<List<String>?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { HomeScreenTitle() },
                navigationIcon = {
                    IconButton(onClick = { scope.launch { drawerState.open() } }) {
                        // drawerState.open() suspends, so it runs in the scope that was passed in
                        // rather than in the click handler.
                        Icon(Icons.Outlined.Menu, contentDescription = stringResource(R.string.cd_menu))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
    ) { inner ->
        Column(
            modifier = Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The interval in minutes fills the intro string's placeholder.
            Text(stringResource(R.string.main_intro_body, state.autoIntervalMinutes), style = MaterialTheme.typography.bodyMedium)
            // The count is the size of the href list in the current state.
            Text(stringResource(R.string.main_images_in_list, state.imageHrefs.size), style = MaterialTheme.typography.titleMedium)
            // Disabled while busy, so a second refresh or apply cannot start from here while one
            // is running.
            Button(onClick = viewModel::refreshLibrary, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.main_refresh_image_list))
            }
            Button(onClick = viewModel::applyNextWallpaper, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.main_apply_next_wallpaper))
            }
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(stringResource(R.string.main_exif_card_title), style = MaterialTheme.typography.titleMedium)
                    val href = state.lastWallpaperHref
                    if (href == null) {
                        Text(stringResource(R.string.msg_exif_no_wallpaper_yet))
                    } else {
                        // For an href ending in "Trips/Beach/a.jpg", this line shows "a.jpg" and
                        // the next shows "Beach".
                        Text(stringResource(R.string.main_exif_card_subtitle, href.substringAfterLast('/')))
                        Text(stringResource(R.string.main_exif_folder_line, href.substringBeforeLast('/').substringAfterLast('/')))
                        // The place line appears only when a label is present.
                        state.lastWallpaperPlaceLabel?.let { Text(stringResource(R.string.main_exif_place_line, it)) }
                        // Nothing is drawn here until the lines have been loaded.
                        exifLines?.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
                        // The callback writes into the remembered state, which triggers a
                        // recomposition that shows the lines.
                        OutlinedButton(onClick = { viewModel.loadLastWallpaperExifLines { exifLines = it } }, enabled = !state.busy) {
                            Text(stringResource(R.string.main_refresh_exif))
                        }
                    }
                }
            }
            // Also disabled while busy.
            TextButton(onClick = viewModel::testConnection, enabled = !state.busy) { Text(stringResource(R.string.main_test_connection)) }
        }
    }
}

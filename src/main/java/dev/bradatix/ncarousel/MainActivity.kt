/*
 * Keeps one MainViewModel in the activity's ViewModelStore and draws the whole UI from its state
 * with Compose. AppContent collects the view model's state and one-off events, re-reads the
 * battery-optimization status on each resume, and shows each status message once as a snackbar
 * before clearing it. While no account is active it shows the login screen; otherwise
 * SignedInShell wraps the signed-in content in a drawer of four routes, plus a dialog that offers
 * the settings screen when a scan finds an empty folder. Notification toggles pass through the
 * activity so it can ask for the runtime permission first.
 */
package dev.bradatix.ncarousel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import dev.bradatix.ncarousel.sso.ImportSsoAccount
import dev.bradatix.ncarousel.ui.AuthenticatedShellContent
import dev.bradatix.ncarousel.ui.LifecycleObserverDisposable
import dev.bradatix.ncarousel.ui.UiEventCollector
import dev.bradatix.ncarousel.ui.login.LoginScreen
import dev.bradatix.ncarousel.ui.navigateUp
import dev.bradatix.ncarousel.ui.theme.NCarouselTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The app's one screen: sign-in while no account exists, else the drawer shell with its routes. */
class MainActivity : ComponentActivity() {
    /**
     * Set in onCreate before setContent, so onNotifyChange, which only the composed UI calls,
     * always finds it initialized.
     */
    private lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the instance stored under the key "main" when there is one, because the
        // ViewModelStore outlives a recreated activity. Otherwise it creates a new one and stores
        // it, so later lookups find the same object.
        viewModel = viewModelStore["main"] as? MainViewModel ?: MainViewModel(application).also { viewModelStore.put("main", it) }
        // The activity's own onNotifyChange is handed down so a settings switch can trigger the
        // permission request, which needs the activity.
        setContent { NCarouselTheme { AppContent(viewModel, ::onNotifyChange) } }
    }

    /** Turning status notifications on asks for the permission where the system needs it. */
    private fun onNotifyChange(enabled: Boolean) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, or when the
        // permission is already granted or the switch is turned off, no request is made.
        if (enabled && Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        // The preference is stored whatever the permission outcome, and without waiting for the
        // request to finish.
        viewModel.updateShowStatusNotifications(enabled)
    }
}

/**
 * Root composable: wires the view model's state and events to the login screen or the signed-in
 * shell, and owns the snackbar and the empty-folder prompt shared by both.
 */
@Composable
private fun AppContent(viewModel: MainViewModel, onNotifyChange: (Boolean) -> Unit) {
    val state by viewModel.ui.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Non-null means the empty-folder dialog is shown with this folder name. It is handed to
    // UiEventCollector so an event can set it, and SignedInShell clears it.
    val emptyListFolderPrompt = remember { mutableStateOf<String?>(null) }
    // The launcher is registered during composition. Its result, which may be null, goes straight
    // to onSsoAccountImported.
    val ssoImportLauncher = rememberLauncherForActivityResult(ImportSsoAccount()) { viewModel.onSsoAccountImported(it) }
    // Keyed on the view model, so collection starts once and restarts only if the instance
    // changes. The events flow has no replay, so events emitted while this is not collecting are
    // lost.
    LaunchedEffect(viewModel) {
        viewModel.events.collect(UiEventCollector(context, viewModel, scope, ssoImportLauncher, emptyListFolderPrompt))
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Every ON_RESUME re-reads the battery-optimization status, so returning from the system
        // settings updates the warning without a restart.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshBatteryOptimizationStatus()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // Keyed on the message, so each new message restarts the effect and cancels a snackbar still
    // waiting. Dismissing the current one first makes the new message appear at once instead of
    // queuing. The message is cleared only after showSnackbar returns, so an effect that is
    // cancelled never clears the newer message.
    LaunchedEffect(state.scanMessage) {
        val message = state.scanMessage ?: return@LaunchedEffect
        snackbar.currentSnackbarData?.dismiss()
        snackbar.showSnackbar(message)
        viewModel.clearStatusMessage()
    }
    // With no active account, only the login form is shown. It writes each field back through the
    // view model's update functions.
    if (state.activeAccountId == null) {
        Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { inner ->
            LoginScreen(
                Modifier.padding(inner),
                state,
                viewModel::updateServerUrl,
                viewModel::updateUsername,
                viewModel::updatePassword,
                viewModel::updateRemoteFolder,
                viewModel::saveCredentials,
                viewModel::startNextcloudLoginV2,
            )
        }
    } else {
        // The trailing lambda resets the prompt to null, which closes the dialog.
        SignedInShell(state, viewModel, context, scope, snackbar, onNotifyChange, emptyListFolderPrompt.value) {
            emptyListFolderPrompt.value = null
        }
    }
}

@Composable
private fun SignedInShell(
    state: MainUiState,
    viewModel: MainViewModel,
    context: Context,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    onNotifyChange: (Boolean) -> Unit,
    emptyFolderPrompt: String?,
    dismissEmptyFolderPrompt: () -> Unit,
) {
    // Created only in the signed-in branch, so the back stack is dropped when the last account is
    // removed and the login screen takes over.
    val navController = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Read from the back-stack state, so the drawer selection and the up action recompose on every
    // navigation.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // navigateUp suspends, so it runs in the shared scope with the drawer state and the route
    // captured at this composition.
    val navigateUpAction: () -> Unit = { scope.launch { navigateUp(drawerState, currentRoute, navController) } }
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { DrawerRoutes(navController, drawerState, scope, currentRoute) },
    ) {
        // The shell is a class, so it is called directly rather than handed over as the slot lambda.
        val shell = AuthenticatedShellContent(navController, scope, drawerState, state, viewModel, navigateUpAction, context, onNotifyChange, snackbar)
        // The shell receives the Scaffold's inner padding, so its content clears the bars.
        Scaffold { inner -> shell(inner) }
    }
    // The dialog is drawn outside the drawer. Both buttons and an outside tap clear the prompt
    // first; confirming then opens the "settings" route.
    if (emptyFolderPrompt != null) {
        AlertDialog(
            onDismissRequest = dismissEmptyFolderPrompt,
            title = { Text(stringResource(R.string.folder_empty_suggest_title)) },
            text = { Text(stringResource(R.string.folder_empty_suggest_message, emptyFolderPrompt)) },
            confirmButton = {
                TextButton(onClick = {
                    dismissEmptyFolderPrompt()
                    navController.navigate("settings")
                }) { Text(stringResource(R.string.folder_picker_browse)) }
            },
            dismissButton = { TextButton(onClick = dismissEmptyFolderPrompt) { Text(stringResource(R.string.folder_empty_suggest_dismiss)) } },
        )
    }
}

/** The drawer offers the routes of the graph. */
@Composable
private fun DrawerRoutes(navController: NavHostController, drawerState: DrawerState, scope: CoroutineScope, currentRoute: String?) {
    // Draws one drawer item per route, in the order listed.
    ModalDrawerSheet {
        Column {
            // These route strings must match the destinations in the nav graph. The current route
            // is shown as selected by plain string equality.
            listOf(
                "main" to R.string.nav_home,
                "library" to R.string.nc_library_title,
                "settings" to R.string.nav_settings,
                "about" to R.string.nc_about_title,
            ).forEach { (route, label) ->
                NavigationDrawerItem(
                    label = { Text(stringResource(label)) },
                    selected = route == currentRoute,
                    onClick = {
                        if (route != currentRoute) navController.navigate(route) { launchSingleTop = true }
                        scope.launch { drawerState.close() }
                    },
                )
            }
        }
    }
}

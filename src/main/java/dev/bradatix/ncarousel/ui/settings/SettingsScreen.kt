/*
 * Draws the settings page as one scrolling column of collapsible groups for account, connection,
 * wallpaper, carousel, exclusions, storage and notifications, ending in a save button. The
 * confirmation dialogs and the remote folder picker are drawn beside the column. Every saved value
 * is read from MainUiState, and every edit is sent out through a callback. The screen itself holds
 * only short-lived UI flags: which menus, groups and dialogs are open, plus one pending import.
 * Exclusion imports from a local file and from the server both go into that pending import. It
 * raises a single merge confirmation before the import callback runs. Three small composable
 * helpers at the end turn enum values into localized labels for the dropdowns.
 */
package dev.bradatix.ncarousel.ui.settings

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.ManageAccounts
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material.icons.outlined.Wallpaper
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.R
import dev.bradatix.ncarousel.data.ExcludedHrefStore
import dev.bradatix.ncarousel.data.GeocoderOrderMode
import dev.bradatix.ncarousel.data.OrderMode
import dev.bradatix.ncarousel.data.WallpaperCropMode
import dev.bradatix.ncarousel.data.WallpaperTarget
import dev.bradatix.ncarousel.ui.components.RemoteFolderPickerDialog
import dev.bradatix.ncarousel.ui.components.SettingsGroup
import dev.bradatix.ncarousel.ui.components.SettingsInlineDivider
import dev.bradatix.ncarousel.ui.components.SettingsSwitchRow
import kotlin.io.readBytes
import kotlin.io.use

/**
 * Does not store any setting itself. Each control shows a value from state and reports changes
 * through its callback, so whatever the callbacks store is what the next recomposition shows. The
 * exclusion callbacks work together. onExportExcludedText gives the file text, or null when there
 * is no account. onImportExcludedText takes raw text and reports failure through its Result.
 * onFetchExcludedFromNextcloud hands text back through a callback. onExcludedIoMessage receives
 * every user-facing error string built here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    modifier: Modifier = Modifier,
    state: MainUiState,
    onServerChange: (String) -> Unit,
    onUserChange: (String) -> Unit,
    onPassChange: (String) -> Unit,
    onFolderChange: (String) -> Unit,
    onBrowseFolderSelected: (String) -> Unit,
    onSaveCredentials: () -> Unit,
    onLoginV2: () -> Unit,
    onLoginSso: () -> Unit,
    canBrowseFolders: Boolean,
    onLoadFolderChildren: (String, (Result<List<String>>) -> Unit) -> Unit,
    onBrowseFoldersUnavailable: () -> Unit,
    onActiveAccountChange: (String) -> Unit,
    onDeleteActiveAccount: () -> Unit,
    onSaveCarousel: () -> Unit,
    onOrderModeChange: (OrderMode) -> Unit,
    onWallpaperTargetChange: (WallpaperTarget) -> Unit,
    onWallpaperCropModeChange: (WallpaperCropMode) -> Unit,
    onMaxMbChange: (String) -> Unit,
    onMaxDiskCacheMbChange: (String) -> Unit,
    onClearWallpaperDiskCache: () -> Unit,
    onAutoChange: (Boolean) -> Unit,
    onAutoUnmeteredOnlyChange: (Boolean) -> Unit,
    onIntervalChange: (String) -> Unit,
    onShowStatusNotificationsChange: (Boolean) -> Unit,
    onNotifyWallpaperAppliedChange: (Boolean) -> Unit,
    onNotifyLibraryRefreshedChange: (Boolean) -> Unit,
    onNotifyWallpaperIncludeLocationChange: (Boolean) -> Unit,
    onGeocoderOrderModeChange: (GeocoderOrderMode) -> Unit,
    onGeocoderNominatimChange: (Boolean) -> Unit,
    onGeocoderPlatformChange: (Boolean) -> Unit,
    onGeocoderPhotonChange: (Boolean) -> Unit,
    onRequestBatteryOptimizationFromBanner: () -> Unit,
    onExportExcludedText: () -> String?,
    onImportExcludedText: (String) -> Result<Int>,
    onClearExcluded: () -> Unit,
    onExcludedIoMessage: (String) -> Unit,
    onSaveExcludedToNextcloud: () -> Unit,
    onFetchExcludedFromNextcloud: ((Result<String>) -> Unit) -> Unit,
) {
    // Needed for string lookups inside plain click and result callbacks, where stringResource
    // cannot be called, and for the content resolver and startActivity calls.
    val context = LocalContext.current
    // Raw text of an import waiting for the user's decision. It is non-null exactly while the
    // merge dialog is shown. Both the file picker and the server fetch set it, and every way out
    // of the dialog sets it back to null. Like the other flags here it uses plain remember, so it
    // is lost when the activity is recreated.
    var pendingImportText by remember { mutableStateOf<String?>(null) }
    // Number of entries parsed from pendingImportText, used only in the dialog body. It is reset
    // to 0 every time the pending text is cleared.
    var pendingImportCount by remember { mutableStateOf(0) }
    // One open flag for each dropdown (account, target, crop, order, geocoder order). Each menu
    // item sets its flag to false before calling its change callback, so the menu closes even if
    // the callback is slow or fails.
    var accountMenuExpanded by remember { mutableStateOf(false) }
    var wallpaperTargetExpanded by remember { mutableStateOf(false) }
    var wallpaperCropExpanded by remember { mutableStateOf(false) }
    var orderExpanded by remember { mutableStateOf(false) }
    var geocoderOrderExpanded by remember { mutableStateOf(false) }
    // Controls the clear-exclusions confirmation dialog. onClearExcluded is called only from that
    // dialog's confirm button.
    var showClearExcludedConfirm by remember { mutableStateOf(false) }
    // Set to true only when the browse button is tapped while canBrowseFolders is true. It is
    // cleared on dismiss and on selection.
    var showFolderPicker by remember { mutableStateOf(false) }
    // One expansion flag per group. Every group starts collapsed on first composition and again
    // after recreation.
    var accountExpanded by remember { mutableStateOf(false) }
    var connectionExpanded by remember { mutableStateOf(false) }
    var wallpaperExpanded by remember { mutableStateOf(false) }
    var carouselExpanded by remember { mutableStateOf(false) }
    var exclusionsExpanded by remember { mutableStateOf(false) }
    var storageExpanded by remember { mutableStateOf(false) }
    var notificationsExpanded by remember { mutableStateOf(false) }

    val excluded = state.excludedImageHrefs
    // Saving the exclusion list to the server and fetching it both need an active account and no
    // running operation. The local export and import buttons do not check this.
    val canSyncExcluded =
        !state.busy && state.activeAccountId != null

    // Opens the system create-document screen. The callback runs only after the user has picked a
    // location, so the export text is asked for at that point and matches the list as it is then.
    val exportLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.CreateDocument("text/plain"),
        ) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult
            // A null uri means the user cancelled, and nothing is shown. A null content means no
            // account can supply a list. In that case the add-account message is shown and no file
            // is written.
            val content = onExportExcludedText()
            if (content == null) {
                onExcludedIoMessage(context.getString(R.string.msg_add_account))
                return@rememberLauncherForActivityResult
            }
            // openOutputStream can return null. The elvis turns that into a thrown error, so
            // runCatching handles it like any other I/O failure. use closes the stream even when
            // write throws. The text is written as UTF-8 bytes.
            runCatching {
                context.contentResolver.openOutputStream(uri)?.use { os ->
                    os.write(content.toByteArray(Charsets.UTF_8))
                }
                 ?: error("openOutputStream")
            }.onFailure {
                // The same message is shown for every kind of export failure, and the exception
                // itself is dropped.
                onExcludedIoMessage(context.getString(R.string.msg_excluded_export_failed))
            }
        }

    // Opens whichever document the user picks and reads the whole file into memory before any
    // parsing.
    val importLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult
            // Handles a null stream the same way as export. Any open, read or decode failure ends
            // the callback with the import-failed message, through the non-local return inside
            // getOrElse.
            val text = runCatching {
                context.contentResolver.openInputStream(uri)?.use { inp ->
                    inp.readBytes().toString(Charsets.UTF_8)
                } ?: error("openInputStream")
            }.getOrElse {
                onExcludedIoMessage(context.getString(R.string.msg_excluded_import_failed))
                return@rememberLauncherForActivityResult
            }
            // The parse here is used only to count entries, for checking and for the dialog. The
            // raw text, not the parsed list, is what is later passed to onImportExcludedText. For
            // example, a file with three parsable entries stages its full text with a count of 3.
            val n = ExcludedHrefStore.parse(text).size
            // A file with zero parsable entries never reaches the confirmation dialog. The user
            // sees the empty-import message instead.
            if (n == 0) {
                onExcludedIoMessage(context.getString(R.string.msg_excluded_import_empty))
                return@rememberLauncherForActivityResult
            }
            // Staging the text makes the merge dialog below appear on the next recomposition.
            // Nothing is imported until the user confirms.
            pendingImportText = text
            pendingImportCount = n
        }

    // Shown whenever import text is pending, whether it came from a file or from the server fetch.
    // Tapping outside and pressing cancel both clear the text and the count, and no import
    // happens.
    pendingImportText?.let { _ ->
        AlertDialog(
            onDismissRequest = {
                pendingImportText = null
                pendingImportCount = 0
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        pendingImportText = null
                        pendingImportCount = 0
                    },
                ) { Text(stringResource(R.string.cancel)) }
            },
            confirmButton = {
                FilledTonalButton(
                    onClick = {
                        val t = pendingImportText ?: return@FilledTonalButton
                        pendingImportText = null
                        pendingImportCount = 0
                        onImportExcludedText(t).onFailure {
                            // The confirm handler copies the pending text to a local, then clears
                            // the state, then calls onImportExcludedText with the local copy.
                            // Reading pendingImportText after clearing it would give null. The
                            // elvis return also turns a second quick tap into a no-op. Only a
                            // failed Result shows a message here; the Int returned on success is
                            // not used.
                            onExcludedIoMessage(context.getString(R.string.msg_excluded_import_failed))
                        }
                    },
                ) {
                    Text(stringResource(R.string.settings_excluded_import_merge))
                }
            },
            title = { Text(stringResource(R.string.settings_excluded_import_confirm_title)) },
            text = {
                Text(
                    stringResource(R.string.settings_excluded_import_confirm_body, pendingImportCount),
                )
            },
        )
    }

    // The flag is reset before onClearExcluded runs. Dismissing and cancelling only reset the
    // flag.
    if (showClearExcludedConfirm) {
        AlertDialog(
            onDismissRequest = { showClearExcludedConfirm = false },
            title = { Text(stringResource(R.string.settings_excluded_clear_confirm_title)) },
            text = { Text(stringResource(R.string.settings_excluded_clear_confirm_body)) },
            confirmButton = {
                TextButton(onClick = {
                    showClearExcludedConfirm = false
                    onClearExcluded()
                }) { Text(stringResource(R.string.settings_excluded_clear_confirm_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showClearExcludedConfirm = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
        )
    }

    // The whole column scrolls as one unit. The dialogs above and the folder picker after it are
    // composed outside the column, so they take no part in its layout or scrolling.
    Column(
        modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A small top gap. Together with the 24 dp spacer at the end, it adds space at both ends
        // of the scroll content on top of the 12 dp gap between children.
        Spacer(Modifier.height(4.dp))

        // The account group appears only when there is at least one account and one of them is
        // marked active. Otherwise the page starts with the connection group.
        if (state.accounts.isNotEmpty() && state.activeAccountId != null) {
            SettingsGroup(
                title = stringResource(R.string.settings_group_account),
                icon = Icons.Outlined.ManageAccounts,
                expanded = accountExpanded,
                onExpandedChange = { accountExpanded = it },
            ) {
                ExposedDropdownMenuBox(
                    expanded = accountMenuExpanded,
                    onExpandedChange = { accountMenuExpanded = it },
                ) {
                    // Looked up by id on each recomposition. If the active id matches no account,
                    // the anchor field shows an empty string.
                    val activeAccount = state.accounts.firstOrNull { it.id == state.activeAccountId }
                    // Read-only field acting as the anchor of the account menu
                    OutlinedTextField(
                        value = activeAccount?.displayName.orEmpty(),
                        onValueChange = {},
                        readOnly = true,
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                        enabled = !state.busy,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = accountMenuExpanded) },
                        singleLine = true,
                    )
                    ExposedDropdownMenu(
                        expanded = accountMenuExpanded,
                        onDismissRequest = { accountMenuExpanded = false },
                    ) {
                        // Lists every account, including the one already active. A pick closes the
                        // menu and then passes only the id to onActiveAccountChange, which does
                        // the actual switch.
                        state.accounts.forEach { account ->
                            DropdownMenuItem(
                                text = { Text(account.displayName) },
                                onClick = {
                                    accountMenuExpanded = false
                                    onActiveAccountChange(account.id)
                                },
                            )
                        }
                    }
                }
                SettingsInlineDivider()
                // Calls onDeleteActiveAccount directly from the tap. The error colour marks it as
                // destructive, and it is disabled while busy.
                TextButton(
                    onClick = onDeleteActiveAccount,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.busy,
                    colors =
                        ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.error,
                        ),
                ) { Text(stringResource(R.string.settings_remove_account)) }
            }
        }

        // Every field in this group is controlled: each keystroke goes to its callback, and the
        // field is redrawn from state. Every control here is disabled while state.busy is true.
        SettingsGroup(
                title = stringResource(R.string.settings_group_connection),
                icon = Icons.Outlined.Cloud,
                expanded = connectionExpanded,
                onExpandedChange = { connectionExpanded = it },
            ) {
            // KeyboardType.Uri only changes the soft keyboard layout. The address is not checked
            // in this screen.
            OutlinedTextField(
                value = state.serverUrl,
                onValueChange = onServerChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text(stringResource(R.string.settings_server_url)) },
                placeholder = { Text(stringResource(R.string.settings_server_url_hint)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            )
            OutlinedTextField(
                value = state.username,
                onValueChange = onUserChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text(stringResource(R.string.settings_username)) },
                singleLine = true,
            )
            // The password is masked on screen. Autocorrect and capitalization are off, so the
            // keyboard does not change what the user types.
            OutlinedTextField(
                value = state.password,
                onValueChange = onPassChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text(stringResource(R.string.settings_password)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions =
                    KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
            )
            // Typed edits go through onFolderChange. A folder chosen in the picker goes through
            // onBrowseFolderSelected instead.
            OutlinedTextField(
                value = state.remoteFolder,
                onValueChange = onFolderChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text(stringResource(R.string.settings_remote_folder)) },
                placeholder = { Text(stringResource(R.string.settings_remote_folder_hint)) },
                supportingText = { Text(stringResource(R.string.settings_remote_folder_help)) },
                singleLine = true,
            )
            // Stays enabled whatever canBrowseFolders is, so a tap always does something: it
            // either opens the picker or calls onBrowseFoldersUnavailable.
            OutlinedButton(
                onClick = { if (canBrowseFolders) showFolderPicker = true else onBrowseFoldersUnavailable() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            ) { Text(stringResource(R.string.remote_folder_browse)) }
            // This hint is shown only when state marks the account as using SSO.
            if (state.accountUsesSso) {
                Text(
                    stringResource(R.string.settings_sso_thumbs_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The three buttons call onLoginSso, onLoginV2 and onSaveCredentials. None of them
            // checks the typed fields here, and all are blocked while busy.
            OutlinedButton(
                onClick = onLoginSso,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            ) { Text(stringResource(R.string.settings_sso_login)) }
            FilledTonalButton(
                onClick = onLoginV2,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            ) { Text(stringResource(R.string.settings_login_v2)) }
            FilledTonalButton(
                onClick = onSaveCredentials,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            ) { Text(stringResource(R.string.settings_save_creds)) }
        }

        // Each of the two dropdowns lists every entry of its enum. A new WallpaperTarget or
        // WallpaperCropMode value therefore shows up on its own once it has a label branch. It
        // must get one, because the label helpers' when has no else.
        SettingsGroup(
                title = stringResource(R.string.settings_group_wallpaper),
                icon = Icons.Outlined.Wallpaper,
                expanded = wallpaperExpanded,
                onExpandedChange = { wallpaperExpanded = it },
            ) {
                ExposedDropdownMenuBox(
                    expanded = wallpaperTargetExpanded,
                    onExpandedChange = { wallpaperTargetExpanded = it },
                ) {
                    // A read-only anchor showing the current target's label. It cannot be typed
                    // into and only opens the menu.
                    OutlinedTextField(
                        value = wallpaperTargetLabelRes(state.wallpaperTarget),
                        onValueChange = {},
                        readOnly = true,
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                        enabled = !state.busy,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = wallpaperTargetExpanded) },
                        singleLine = true,
                    )
                    ExposedDropdownMenu(
                        expanded = wallpaperTargetExpanded,
                        onDismissRequest = { wallpaperTargetExpanded = false },
                    ) {
                        // Menu text and field text use the same helper, so the selected item and
                        // its menu entry always read the same.
                        WallpaperTarget.entries.forEach { target ->
                            DropdownMenuItem(
                                text = { Text(wallpaperTargetLabelRes(target)) },
                                onClick = {
                                    wallpaperTargetExpanded = false
                                    onWallpaperTargetChange(target)
                                },
                            )
                        }
                    }
                }
                ExposedDropdownMenuBox(
                    expanded = wallpaperCropExpanded,
                    onExpandedChange = { wallpaperCropExpanded = it },
                ) {
                    // Works the same way as the target dropdown, using state.wallpaperCropMode and
                    // wallpaperCropModeLabel.
                    OutlinedTextField(
                        value = wallpaperCropModeLabel(state.wallpaperCropMode),
                        onValueChange = {},
                        readOnly = true,
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                        enabled = !state.busy,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = wallpaperCropExpanded) },
                        singleLine = true,
                    )
                    ExposedDropdownMenu(
                        expanded = wallpaperCropExpanded,
                        onDismissRequest = { wallpaperCropExpanded = false },
                    ) {
                        WallpaperCropMode.entries.forEach { mode ->
                            DropdownMenuItem(
                                text = { Text(wallpaperCropModeLabel(mode)) },
                                onClick = {
                                    wallpaperCropExpanded = false
                                    onWallpaperCropModeChange(mode)
                                },
                            )
                        }
                    }
                }
            }

        SettingsGroup(
                title = stringResource(R.string.settings_group_carousel),
                icon = Icons.Outlined.PhotoLibrary,
                expanded = carouselExpanded,
                onExpandedChange = { carouselExpanded = it },
            ) {
                ExposedDropdownMenuBox(
                    expanded = orderExpanded,
                    onExpandedChange = { orderExpanded = it },
                ) {
                    // Order mode is shown by its raw enum name, both in the field and in each menu
                    // item, unlike the localized labels used by the other dropdowns.
                    OutlinedTextField(
                        value = state.orderMode.name,
                        onValueChange = {},
                        readOnly = true,
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                        enabled = !state.busy,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = orderExpanded) },
                        singleLine = true,
                    )
                    ExposedDropdownMenu(
                        expanded = orderExpanded,
                        onDismissRequest = { orderExpanded = false },
                    ) {
                        OrderMode.entries.forEach { mode ->
                            DropdownMenuItem(
                                text = { Text(mode.name) },
                                onClick = {
                                    orderExpanded = false
                                    onOrderModeChange(mode)
                                },
                            )
                        }
                    }
                }
                // Master switch for automatic changes. While it is off, the unmetered-only switch
                // and the interval field below are disabled but keep their stored values.
                SettingsSwitchRow(
                    title = stringResource(R.string.auto_wallpaper_switch_title),
                    subtitle = null,
                    checked = state.autoWallpaperEnabled,
                    onCheckedChange = onAutoChange,
                    enabled = !state.busy,
                )
                SettingsSwitchRow(
                    title = stringResource(R.string.auto_wallpaper_wifi_only_title),
                    subtitle = stringResource(R.string.auto_wallpaper_wifi_only_subtitle),
                    checked = state.autoWallpaperUnmeteredOnly,
                    onCheckedChange = onAutoUnmeteredOnlyChange,
                    enabled = !state.busy && state.autoWallpaperEnabled,
                )
                // The field text is always rebuilt from state.autoIntervalMinutes. Raw input
                // therefore shows only as far as onIntervalChange turns it into a new stored
                // number; otherwise the field shows the old number again.
                OutlinedTextField(
                    value = state.autoIntervalMinutes.toString(),
                    onValueChange = onIntervalChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.busy && state.autoWallpaperEnabled,
                    label = { Text(stringResource(R.string.auto_interval_minutes_label)) },
                    supportingText = {
                        Text(
                            stringResource(
                                R.string.auto_interval_minutes_supporting,
                                1,
                            ),
                        )
                    },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                Text(
                    text =
                        stringResource(
                            R.string.main_intro_body,
                            1,
                        ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // This banner appears only when automatic changes are on and state reports that
                // battery optimization may delay work. Its button is handled entirely by
                // onRequestBatteryOptimizationFromBanner.
                if (state.autoWallpaperEnabled && state.batteryOptimizationMayDelayWork) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color =
                            MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.55f),
                    ) {
                        Column(
                            modifier = Modifier.padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Text(
                                stringResource(R.string.battery_optimization_banner_body),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            TextButton(
                                onClick = onRequestBatteryOptimizationFromBanner,
                                enabled = !state.busy,
                            ) { Text(stringResource(R.string.battery_optimization_banner_action)) }
                        }
                    }
                }
            }

        SettingsGroup(
                title = stringResource(R.string.settings_group_exclusions),
                icon = Icons.Outlined.Block,
                expanded = exclusionsExpanded,
                onExpandedChange = { exclusionsExpanded = it },
            ) {
                // The count is the size of state.excludedImageHrefs, so it changes only when a
                // callback updates that collection.
                Text(
                    stringResource(R.string.settings_excluded_count, excluded.size),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Opens the create-document screen with "excluded.txt" as the suggested file name.
                // The writing happens in exportLauncher's callback.
                OutlinedButton(
                    onClick = { exportLauncher.launch("excluded.txt") },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.settings_excluded_export)) }
                // Filters the open-document screen to text/plain. The result goes through
                // importLauncher to the pending merge dialog.
                OutlinedButton(
                    onClick = { importLauncher.launch(arrayOf("text/plain")) },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.settings_excluded_import)) }
                // Enabled only when canSyncExcluded is true. The upload itself is left to
                // onSaveExcludedToNextcloud.
                OutlinedButton(
                    onClick = onSaveExcludedToNextcloud,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canSyncExcluded,
                ) { Text(stringResource(R.string.settings_excluded_save_nextcloud)) }
                // The result is handled whenever the callback delivers it. A successful text is
                // checked exactly like a file import: zero parsed entries gives the empty message.
                // Otherwise the text is staged in pendingImportText, so server and file imports
                // share one confirmation and one merge call. A failed Result shows the
                // import-failed message.
                OutlinedButton(
                    onClick = {
                        onFetchExcludedFromNextcloud { result ->
                            result.onSuccess { text ->
                                val n = ExcludedHrefStore.parse(text).size
                                if (n == 0) {
                                    onExcludedIoMessage(context.getString(R.string.msg_excluded_import_empty))
                                } else {
                                    pendingImportText = text
                                    pendingImportCount = n
                                }
                            }.onFailure {
                                onExcludedIoMessage(context.getString(R.string.msg_excluded_import_failed))
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canSyncExcluded,
                ) { Text(stringResource(R.string.settings_excluded_fetch_nextcloud)) }
                // Disabled when the list is already empty. Otherwise it only opens the
                // confirmation dialog and clears nothing itself.
                TextButton(
                    onClick = { showClearExcludedConfirm = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = excluded.size > 0,
                ) { Text(stringResource(R.string.settings_excluded_clear)) }
            }

        SettingsGroup(
                title = stringResource(R.string.settings_group_storage),
                icon = Icons.Outlined.Storage,
                expanded = storageExpanded,
                onExpandedChange = { storageExpanded = it },
            ) {
                // The text is rebuilt from the stored number on every recomposition, like the
                // interval field, so what is shown is the number onMaxMbChange kept.
                OutlinedTextField(
                    value = state.maxImageSizeMb.toString(),
                    onValueChange = onMaxMbChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.busy,
                    label = { Text(stringResource(R.string.settings_max_size_mb_optional)) },
                    supportingText = { Text(stringResource(R.string.settings_max_size_help)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                // Works like the field above, through onMaxDiskCacheMbChange.
                OutlinedTextField(
                    value = state.maxWallpaperDiskCacheMb.toString(),
                    onValueChange = onMaxDiskCacheMbChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.busy,
                    label = { Text(stringResource(R.string.settings_max_disk_cache_mb_optional)) },
                    supportingText = { Text(stringResource(R.string.settings_max_disk_cache_help)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                // Clearing the cache also needs an active account, besides not being busy.
                TextButton(
                    onClick = onClearWallpaperDiskCache,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.busy && state.activeAccountId != null,
                ) { Text(stringResource(R.string.settings_clear_wallpaper_disk_cache)) }
            }

        // The notification switches depend on each other. The master switch enables the wallpaper
        // and library switches, and the place switch also needs the wallpaper switch to be on. A
        // switch under a parent that is off stays visible but disabled, and keeps its value.
        SettingsGroup(
                title = stringResource(R.string.settings_group_notifications),
                icon = Icons.Outlined.Notifications,
                expanded = notificationsExpanded,
                onExpandedChange = { notificationsExpanded = it },
            ) {
                // When this is turned off, the three switches below become disabled at once,
                // because their enabled checks read state.showStatusNotifications.
                SettingsSwitchRow(
                    title = stringResource(R.string.notify_switch_label),
                    subtitle = null,
                    checked = state.showStatusNotifications,
                    onCheckedChange = onShowStatusNotificationsChange,
                    enabled = !state.busy,
                )
                SettingsSwitchRow(
                    title = stringResource(R.string.notify_sub_wallpaper),
                    subtitle = null,
                    checked = state.notifyWallpaperApplied,
                    onCheckedChange = onNotifyWallpaperAppliedChange,
                    enabled = !state.busy && state.showStatusNotifications,
                )
                SettingsSwitchRow(
                    title = stringResource(R.string.notify_sub_list),
                    subtitle = null,
                    checked = state.notifyLibraryRefreshed,
                    onCheckedChange = onNotifyLibraryRefreshedChange,
                    enabled = !state.busy && state.showStatusNotifications,
                )
                // Needs busy to be false, the master switch on and the wallpaper switch on. For
                // example, master on with the wallpaper switch off leaves this switch disabled.
                SettingsSwitchRow(
                    title = stringResource(R.string.notify_sub_place_title),
                    subtitle = stringResource(R.string.notify_sub_place_subtitle),
                    checked = state.notifyWallpaperIncludeLocation,
                    onCheckedChange = onNotifyWallpaperIncludeLocationChange,
                    enabled =
                        !state.busy &&
                            state.showStatusNotifications &&
                            state.notifyWallpaperApplied,
                )
                // The geocoder section is removed from composition, not just disabled, unless all
                // three switches are on. For that reason its own controls check only state.busy.
                if (
                    state.showStatusNotifications &&
                    state.notifyWallpaperApplied &&
                    state.notifyWallpaperIncludeLocation
                ) {
                    Text(
                        stringResource(R.string.geocoder_section_title),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                    // Lists every GeocoderOrderMode through geocoderOrderModeLabel. Like the other
                    // dropdowns, it closes before calling onGeocoderOrderModeChange.
                    ExposedDropdownMenuBox(
                        expanded = geocoderOrderExpanded,
                        onExpandedChange = { geocoderOrderExpanded = it },
                    ) {
                        OutlinedTextField(
                            value = geocoderOrderModeLabel(state.geocoderOrderMode),
                            onValueChange = {},
                            readOnly = true,
                            modifier = Modifier.menuAnchor().fillMaxWidth(),
                            enabled = !state.busy,
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = geocoderOrderExpanded) },
                            singleLine = true,
                        )
                        ExposedDropdownMenu(
                            expanded = geocoderOrderExpanded,
                            onDismissRequest = { geocoderOrderExpanded = false },
                        ) {
                            GeocoderOrderMode.entries.forEach { mode ->
                                DropdownMenuItem(
                                    text = { Text(geocoderOrderModeLabel(mode)) },
                                    onClick = {
                                        geocoderOrderExpanded = false
                                        onGeocoderOrderModeChange(mode)
                                    },
                                )
                            }
                        }
                    }
                    // Each source switch reports through its own callback, separately from the
                    // other sources and from the order chosen above.
                    SettingsSwitchRow(
                        title = stringResource(R.string.geocoder_use_nominatim),
                        subtitle = null,
                        checked = state.geocoderNominatimEnabled,
                        onCheckedChange = onGeocoderNominatimChange,
                        enabled = !state.busy,
                    )
                    SettingsSwitchRow(
                        title = stringResource(R.string.geocoder_use_platform),
                        subtitle = null,
                        checked = state.geocoderPlatformEnabled,
                        onCheckedChange = onGeocoderPlatformChange,
                        enabled = !state.busy,
                    )
                    SettingsSwitchRow(
                        title = stringResource(R.string.geocoder_use_photon),
                        subtitle = null,
                        checked = state.geocoderPhotonEnabled,
                        onCheckedChange = onGeocoderPhotonChange,
                        enabled = !state.busy,
                    )
                }
                // Opens the system notification settings page for this app, found by package name.
                // runCatching swallows any failure to start the activity, so a failed tap does
                // nothing.
                TextButton(
                    onClick = {
                        val app = context.applicationContext
                        val appNotif =
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                                putExtra(Settings.EXTRA_APP_PACKAGE, app.packageName)
                            }
                        runCatching { context.startActivity(appNotif) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.busy,
                ) {
                    Text(stringResource(R.string.notify_app_settings))
                }
                // Opens the settings page of the single channel whose id is "ncarousel_status" for
                // this package. Start failures are swallowed the same way.
                TextButton(
                    onClick = {
                        val app = context.applicationContext
                        val channel =
                            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                                putExtra(Settings.EXTRA_APP_PACKAGE, app.packageName)
                                putExtra(Settings.EXTRA_CHANNEL_ID, "ncarousel_status")
                            }
                        runCatching { context.startActivity(channel) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.busy,
                ) {
                    Text(stringResource(R.string.notify_channel_settings))
                }
            }

        // Placed outside every group, so it can be reached whether or not any group is expanded.
        // Blocked while busy.
        Button(
            onClick = onSaveCarousel,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.busy,
        ) { Text(stringResource(R.string.settings_save_jfif)) }

        Spacer(Modifier.height(24.dp))
    }

    // Starts from the current remote folder text. Children are loaded through
    // onLoadFolderChildren, which answers through a Result callback. A pick closes the picker
    // before the path is passed to onBrowseFolderSelected.
    if (showFolderPicker) {
        RemoteFolderPickerDialog(
            currentPath = state.remoteFolder,
            onLoadFolderChildren = onLoadFolderChildren,
            onDismiss = { showFolderPicker = false },
            onFolderSelected = { selected ->
                showFolderPicker = false
                onBrowseFolderSelected(selected)
            },
        )
    }
}

@Composable
private fun geocoderOrderModeLabel(mode: GeocoderOrderMode): String =
    when (mode) {
        GeocoderOrderMode.NOMINATIM_FIRST -> stringResource(R.string.geocoder_order_nominatim_first)
        GeocoderOrderMode.PLATFORM_FIRST -> stringResource(R.string.geocoder_order_platform_first)
        GeocoderOrderMode.PHOTON_FIRST -> stringResource(R.string.geocoder_order_photon_first)
    }

/**
 * Returns the resolved string, not a resource id. It uses the same exhaustive when over every
 * WallpaperTarget entry.
 */
@Composable
private fun wallpaperTargetLabelRes(t: WallpaperTarget): String =
    when (t) {
        WallpaperTarget.HOME_AND_LOCK -> stringResource(R.string.wallpaper_target_home_lock)
        WallpaperTarget.HOME_ONLY -> stringResource(R.string.wallpaper_target_home_only)
        WallpaperTarget.LOCK_ONLY -> stringResource(R.string.wallpaper_target_lock_only)
    }

/**
 * Returns the resolved string for each WallpaperCropMode. It is used for both the anchor field and
 * the menu items.
 */
@Composable
private fun wallpaperCropModeLabel(m: WallpaperCropMode): String =
    when (m) {
        WallpaperCropMode.COVER -> stringResource(R.string.wallpaper_crop_cover)
        WallpaperCropMode.FIT -> stringResource(R.string.wallpaper_crop_fit)
        WallpaperCropMode.CENTER -> stringResource(R.string.wallpaper_crop_center)
    }

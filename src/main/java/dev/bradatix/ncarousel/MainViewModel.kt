/*
 * Keeps one MutableStateFlow of MainUiState, which every action replaces with a copy, and a shared
 * flow of one-off UiEvents for the activity to act on. On creation it copies the stored carousel
 * preferences into the state, then publishes the active account and loads its cached library off
 * the main thread. Sign-in goes one of three ways: user name and app password checked against
 * WebDAV, Login Flow v2 through the browser with polling, or a Single Sign-On import. All three
 * end in storeAccount, which saves the account, republishes it and scans its folder. Long actions
 * run through busyLaunch and report their outcome in scanMessage.
 */
package dev.bradatix.ncarousel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.nextcloud.android.sso.model.SingleSignOnAccount
import dev.bradatix.ncarousel.data.BatteryOptimizationHelper
import dev.bradatix.ncarousel.data.CarouselPreferences
import dev.bradatix.ncarousel.data.CropOffset
import dev.bradatix.ncarousel.data.CropOffsetStore
import dev.bradatix.ncarousel.data.ExcludedHrefStore
import dev.bradatix.ncarousel.data.GeocoderOrderMode
import dev.bradatix.ncarousel.data.HttpClientProvider
import dev.bradatix.ncarousel.data.ImageListCache
import dev.bradatix.ncarousel.data.ImageSyncRepository
import dev.bradatix.ncarousel.data.LastAppliedWallpaperStore
import dev.bradatix.ncarousel.data.NextcloudDavAccess
import dev.bradatix.ncarousel.data.NextcloudDavAccessFactory
import dev.bradatix.ncarousel.data.NextcloudServerProbe
import dev.bradatix.ncarousel.data.NextcloudServerUrl
import dev.bradatix.ncarousel.data.OrderMode
import dev.bradatix.ncarousel.data.WallpaperCropMode
import dev.bradatix.ncarousel.data.WallpaperDiskCache
import dev.bradatix.ncarousel.data.WallpaperOrderEngine
import dev.bradatix.ncarousel.data.WallpaperTarget
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount
import dev.bradatix.ncarousel.data.accounts.NextcloudAccountStore
import dev.bradatix.ncarousel.ui.login.LoginWizardStep
import dev.bradatix.ncarousel.work.WallpaperWorkScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The app's state and actions, for every screen. Settings live in [CarouselPreferences] and the
 * accounts in [NextcloudAccountStore]; the work itself is done by the use-case files beside this
 * one and the data layer.
 */
class MainViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Settings store. Each setter below writes here first and then mirrors the value into the
     * state.
     */
    internal val carousel = CarouselPreferences(app)
    internal val http = HttpClientProvider.create(app)
    internal val syncRepo = ImageSyncRepository(app)
    private val accountStore = NextcloudAccountStore(app)

    /**
     * Internal so the use-case functions in this module can update the state too. Every change
     * goes through update with copy, so observers always see a whole, consistent value.
     */
    internal val _ui = MutableStateFlow(MainUiState())
    val ui: StateFlow<MainUiState> = _ui

    /**
     * No replay. tryEmit succeeds only while one of the 8 extra buffer slots is free. With no
     * collector the event is dropped, so events only reach a running activity.
     */
    private val _events = MutableSharedFlow<UiEvent>(extraBufferCapacity = 8)
    val events: Flow<UiEvent> = _events

    init {
        // Preferences are read synchronously here, so the first published state already holds the
        // stored settings. The battery flag is the negation of "ignoring optimizations".
        _ui.update {
            it.copy(
                orderMode = carousel.orderMode,
                wallpaperTarget = carousel.wallpaperTarget,
                wallpaperCropMode = carousel.wallpaperCropMode,
                maxImageSizeMb = carousel.maxImageSizeMb,
                maxWallpaperDiskCacheMb = carousel.maxWallpaperDiskCacheMb,
                autoWallpaperEnabled = carousel.autoWallpaperEnabled,
                autoWallpaperUnmeteredOnly = carousel.autoWallpaperUnmeteredOnly,
                autoIntervalMinutes = carousel.autoIntervalMinutes,
                showStatusNotifications = carousel.showStatusNotifications,
                notifyWallpaperApplied = carousel.notifyWallpaperApplied,
                notifyLibraryRefreshed = carousel.notifyLibraryRefreshed,
                notifyWallpaperIncludeLocation = carousel.notifyWallpaperIncludeLocation,
                geocoderPlatformEnabled = carousel.geocoderPlatformEnabled,
                geocoderNominatimEnabled = carousel.geocoderNominatimEnabled,
                geocoderPhotonEnabled = carousel.geocoderPhotonEnabled,
                geocoderOrderMode = carousel.geocoderOrderMode,
                batteryOptimizationMayDelayWork = !BatteryOptimizationHelper.isIgnoringBatteryOptimizations(app),
            )
        }
        // Runs after the preferences are copied, so account fields and the cached library are
        // layered on top of them.
        showActiveAccount()
    }

    /**
     * Formats a string resource through the Application, so messages can be built without an
     * activity context.
     */
    internal fun appStr(id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)

    fun setStatusMessage(message: String) = _ui.update { it.copy(scanMessage = message) }

    /** Called once the shell has shown the message. */
    fun clearStatusMessage() = _ui.update { it.copy(scanMessage = null) }

    // Sign-in fields.

    fun updateServerUrl(value: String) = _ui.update { it.copy(serverUrl = value) }
    fun updateUsername(value: String) = _ui.update { it.copy(username = value) }
    fun updatePassword(value: String) = _ui.update { it.copy(password = value) }
    fun updateRemoteFolder(value: String) = _ui.update { it.copy(remoteFolder = value) }
    fun toggleManualLoginFields() = _ui.update { it.copy(showManualLoginFields = !it.showManualLoginFields) }
    /**
     * Only the step changes; the typed URL and credentials stay for the next attempt.
     */
    fun backToLoginServerStep() = _ui.update { it.copy(loginStep = LoginWizardStep.SERVER) }

    /** Checks the server's status.php and goes on to the sign-in step with its normalized URL. */
    fun checkServerAndContinueLogin() = busyLaunch(appStr(R.string.status_checking_server)) {
        // The probe runs inside the busy coroutine. On success the typed URL is replaced by the
        // normalized base, so later sign-in steps use that form.
        when (val outcome = NextcloudServerProbe(http).probe(_ui.value.serverUrl)) {
            is NextcloudServerProbe.Outcome.Success -> _ui.update {
                it.copy(serverUrl = outcome.ok.normalizedBaseUrl, loginStep = LoginWizardStep.SIGN_IN, scanMessage = appStr(R.string.msg_server_reachable))
            }
            is NextcloudServerProbe.Outcome.Error -> setStatusMessage(probeFailureMessage(outcome.failure))
        }
    }

    /**
     * Maps each probe failure to its message. For Http the status code is put into the text.
     */
    private fun probeFailureMessage(failure: NextcloudServerProbe.Failure): String = when (failure) {
        NextcloudServerProbe.Failure.InvalidUrl -> appStr(R.string.msg_server_url_invalid)
        NextcloudServerProbe.Failure.HttpsRequired -> appStr(R.string.msg_https_required)
        NextcloudServerProbe.Failure.Unreachable -> appStr(R.string.msg_server_unreachable)
        NextcloudServerProbe.Failure.NotNextcloud -> appStr(R.string.msg_server_not_nextcloud)
        NextcloudServerProbe.Failure.NotInstalled -> appStr(R.string.msg_server_not_installed)
        NextcloudServerProbe.Failure.Maintenance -> appStr(R.string.msg_server_maintenance)
        is NextcloudServerProbe.Failure.Http -> appStr(R.string.msg_server_http_error, failure.code)
    }

    /** Normalized server URL, or null after telling the user why the field is refused. */
    private fun normalizedServerOrMessage(): String? {
        // Failures are told apart by the exception message: "empty" and "https_required" have
        // their own texts, and any other message, or none, counts as an invalid URL.
        val result = NextcloudServerUrl.normalizeHttpsBase(_ui.value.serverUrl)
        // `null.also` only runs on failure: it shows the message and still yields null, so callers
        // can simply return.
        return result.getOrNull() ?: null.also {
            setStatusMessage(
                when (result.exceptionOrNull()?.message) {
                    "empty" -> appStr(R.string.msg_fill_server_url)
                    "https_required" -> appStr(R.string.msg_https_required)
                    else -> appStr(R.string.msg_server_url_invalid)
                },
            )
        }
    }

    /** Signs in with user name and app password: the account is kept only once WebDAV accepts them. */
    fun saveCredentials() {
        // One snapshot is read, so edits typed while the check runs do not change the account
        // being saved.
        val s = _ui.value
        // Blank fields are caught before normalization, so an empty URL gets the combined "fill
        // in" message rather than the URL-only one.
        if (s.serverUrl.isBlank() || s.username.isBlank() || s.password.isBlank()) {
            setStatusMessage(appStr(R.string.msg_fill_url_user_password))
            return
        }
        val base = normalizedServerOrMessage() ?: return
        val user = s.username.trim()
        // Matches on normalized base, trimmed login name and non-SSO only, so signing in again
        // updates that account instead of adding a twin. The SSO account of the same user stays
        // separate.
        val existing = s.accounts.find { it.serverBaseUrl == base && it.loginName == user && !it.usesSso }
        // The password is taken untrimmed. The folder is trimmed of spaces, then slashes, for
        // example " /Photos/Trips/ " becomes "Photos/Trips".
        val account = (existing ?: NextcloudAccount(serverBaseUrl = base, userId = user, loginName = user, appPassword = ""))
            .copy(appPassword = s.password, remoteFolder = s.remoteFolder.trim().trim('/'))
        // The account is stored only after verifyReachable succeeds. On failure the exception's
        // message, if any, follows the generic text.
        busyLaunch(appStr(R.string.status_checking_server)) {
            webDavClientFor(account).verifyReachable().fold(
                onSuccess = { storeAccount(account, appStr(R.string.msg_account_saved_encrypted)) },
                onFailure = { e -> setStatusMessage(appStr(R.string.msg_login_failed) + " " + (e.message ?: "")) },
            )
        }
    }

    /** Login Flow v2: opens the login page in the browser and polls until the server hands out an app password. */
    fun startNextcloudLoginV2() {
        // The URL is checked before busyLaunch, so a bad URL shows its message without ever
        // setting busy.
        val base = normalizedServerOrMessage() ?: return
        busyLaunch(appStr(R.string.status_login_starting_nextcloud)) {
            // An empty POST to the base URL plus /index.php/login/v2 on the IO dispatcher. A
            // non-2xx reply trips check, and a network error, a null body or bad JSON throws as
            // well; runCatching turns all of these into the "could not start" message.
            val start = runCatching {
                withContext(Dispatchers.IO) {
                    val request = Request.Builder().url("$base/index.php/login/v2").post(ByteArray(0).toRequestBody()).build()
                    http.newCall(request).execute().use { r ->
                        check(r.isSuccessful) { "HTTP ${r.code}" }
                        JSONObject(r.body!!.string())
                    }
                }
            }.getOrElse {
                setStatusMessage(appStr(R.string.msg_login_could_not_start))
                return@busyLaunch
            }
            // The start reply carries the browser "login" URL and a "poll" object with the
            // endpoint and token used below.
            val poll = start.getJSONObject("poll")
            // Asks the activity to open the login page; the status line then tells the user to
            // finish there.
            _events.emit(UiEvent.OpenUrl(start.getString("login")))
            setStatusMessage(appStr(R.string.status_complete_login_browser))
            // return@busyLaunch with setStatusMessage works because both give Unit: it shows the
            // failure message and ends the block.
            val result = pollLoginV2(poll.getString("endpoint"), poll.getString("token"))
                ?: return@busyLaunch setStatusMessage(appStr(R.string.msg_login_failed))
            // The same login name serves as both user id and login name for this account.
            val login = result.getString("loginName")
            // The server URL from the reply is preferred. When it is missing, optString yields the
            // base; when it does not normalize, getOrDefault falls back to the base.
            val account = NextcloudAccount(
                serverBaseUrl = NextcloudServerUrl.normalizeHttpsBase(result.optString("server", base)).getOrDefault(base),
                userId = login,
                loginName = login,
                appPassword = result.getString("appPassword"),
                remoteFolder = _ui.value.remoteFolder.trim().trim('/'),
            )
            // The folder comes from the state when polling ends, so a folder typed during the
            // browser step is used.
            storeAccount(account, appStr(R.string.msg_login_complete_saved))
        }
    }

    /** Polls once a second for up to 20 minutes; null when the login never completed. */
    private suspend fun pollLoginV2(endpoint: String, token: String): JSONObject? {
        // 1200 tries with a 1000 ms pause make about 20 minutes plus request time. Only HTTP 200
        // yields JSON. Any other code, and any exception, counts as "not yet" and keeps polling.
        // The pause is cancellable, so polling stops when viewModelScope is cancelled.
        repeat(LOGIN_V2_POLLS) {
            val answer = withContext(Dispatchers.IO) {
                runCatching {
                    val request = Request.Builder().url(endpoint).post(FormBody.Builder().add("token", token).build()).build()
                    http.newCall(request).execute().use { r -> if (r.code == 200) JSONObject(r.body!!.string()) else null }
                }.getOrNull()
            }
            // A result ends polling at once, without the pause.
            if (answer != null) return answer
            delay(1000)
        }
        return null
    }

    fun startNextcloudSsoImport() {
        // The activity answers this event by launching the SSO import contract; the result comes
        // back to onSsoAccountImported.
        _events.tryEmit(UiEvent.RequestSsoImport)
    }

    /** Result of the Single Sign-On import; null means the user backed out. */
    fun onSsoAccountImported(sso: SingleSignOnAccount?) {
        if (sso == null) {
            setStatusMessage(appStr(R.string.msg_sso_import_cancelled))
            return
        }
        // The SSO URL only loses trailing slashes; it is not run through the HTTPS normalization.
        val base = sso.url.trimEnd('/')
        // Matched by SSO account name, so importing the same account again updates it. A new one
        // gets an empty app password.
        val existing = _ui.value.accounts.find { it.ssoAccountName == sso.name }
        val account = (existing ?: NextcloudAccount(serverBaseUrl = base, userId = sso.userId, loginName = sso.userId, appPassword = ""))
            .copy(ssoAccountName = sso.name, remoteFolder = _ui.value.remoteFolder.trim().trim('/'))
        // Passing null as status sets busy without showing a status line.
        busyLaunch(null) { storeAccount(account, appStr(R.string.msg_sso_import_saved)) }
    }

    /**
     * Order matters: the store is written first, so showActiveAccount publishes the new account
     * and its cached library. The scan that follows sets its own status line after the saved
     * message.
     */
    private suspend fun storeAccount(account: NextcloudAccount, message: String) {
        accountStore.upsert(account)
        showActiveAccount()
        setStatusMessage(message)
        refreshLibraryNow()
    }

    // Accounts.

    fun setActiveAccount(id: String) {
        // Switching shows the new account's cached library. No scan runs here.
        accountStore.setActive(id)
        showActiveAccount()
        setStatusMessage(appStr(R.string.msg_active_account_changed))
    }

    /**
     * Removes the account and then its list cache, sync data and wallpaper disk cache. The 0
     * passed to WallpaperDiskCache is the size limit for that call.
     */
    fun deleteAccount(id: String) {
        val app = getApplication<Application>()
        accountStore.delete(id)
        ImageListCache(app, id).clear()
        syncRepo.clear(id)
        WallpaperDiskCache(app, id, 0).clear()
        // Scheduled work is cancelled only when no active account remains. Republishing then sets
        // activeAccountId to null, which brings back the login screen.
        if (accountStore.getActiveAccount() == null) WallpaperWorkScheduler.cancel(app)
        showActiveAccount()
        setStatusMessage(appStr(R.string.msg_account_removed))
    }

    /** Publishes the active account, its fields and its cached library. */
    private fun showActiveAccount() {
        // Library fields are emptied first, so a previous account's images never show while the
        // cache loads. Without an active account, URL, user name, password and folder keep the
        // typed values; loginName becomes empty.
        val active = accountStore.getActiveAccount()
        _ui.update {
            it.copy(
                accounts = accountStore.getAccounts(),
                activeAccountId = active?.id,
                accountUsesSso = active?.usesSso == true,
                serverUrl = active?.serverBaseUrl ?: it.serverUrl,
                loginName = active?.loginName.orEmpty(),
                username = active?.loginName ?: it.username,
                password = active?.appPassword ?: it.password,
                remoteFolder = active?.remoteFolder ?: it.remoteFolder,
                imageHrefs = emptyList(),
                imageFileIds = emptyMap(),
                imageContentLengthBytes = emptyMap(),
                imageLastModifiedEpochMs = emptyMap(),
                imageCarouselIndexByHref = emptyMap(),
                excludedImageHrefs = emptySet(),
            ).withLastWallpaper(active)
        }
        // The cache is read in a separate coroutine, so this function returns before the library
        // appears.
        if (active != null) viewModelScope.launch { restoreLibrary(active) }
    }

    private suspend fun restoreLibrary(active: NextcloudAccount) {
        // Loading runs on the IO dispatcher. A null result leaves the library fields empty, as set
        // by showActiveAccount.
        val restored = withContext(Dispatchers.IO) { loadRestoredLibrary(active) } ?: return
        _ui.update {
            it.copy(
                imageHrefs = restored.hrefs,
                imageFileIds = restored.fileIds,
                imageLastModifiedEpochMs = restored.lastModified,
                imageContentLengthBytes = restored.sizes,
                imageCarouselIndexByHref = restored.carouselIndices,
                excludedImageHrefs = restored.excluded,
            )
        }
    }

    fun activeAccount(): NextcloudAccount? = accountStore.getActiveAccount()

    /**
     * Builds a new access object for each call, from the current account and the shared HTTP
     * client.
     */
    internal fun webDavClientFor(account: NextcloudAccount): NextcloudDavAccess =
        NextcloudDavAccessFactory.create(getApplication(), http, account)

    /**
     * Throws IllegalStateException with a localized message when no account is active.
     */
    internal fun davAccessForBrowse(): NextcloudDavAccess =
        webDavClientFor(activeAccount() ?: throw IllegalStateException(appStr(R.string.msg_folder_browse_need_account)))

    /**
     * Reads the published state, not the account store.
     */
    fun canBrowseRemoteFolders(): Boolean = _ui.value.activeAccountId != null

    /**
     * The callback runs from viewModelScope once the listing finishes.
     */
    fun browseRemoteFolder(relativePath: String, onResult: (Result<List<String>>) -> Unit) {
        viewModelScope.launch { listRemoteChildFolders(relativePath, onResult) }
    }

    // Library and wallpaper.

    internal fun computeCarouselIndicesForActiveAccount(
        imageHrefs: List<String>,
        orderMode: OrderMode,
        excludedHrefs: Set<String>,
    ): Map<String, Int> {
        // Excluded hrefs are filtered out before indexing, so they get no carousel index. With no
        // active account the map is empty.
        val active = activeAccount() ?: return emptyMap()
        return WallpaperOrderEngine(getApplication(), active.id)
            .carouselIndices(ExcludedHrefStore.filterActive(imageHrefs, excludedHrefs), orderMode)
    }

    fun refreshLibrary() = busyLaunch(appStr(R.string.status_scanning_folders)) { refreshLibraryNow() }

    private suspend fun refreshLibraryNow() {
        val app = getApplication<Application>()
        val active = activeAccount() ?: return setStatusMessage(appStr(R.string.msg_no_active_account))
        // MB to bytes as Long, for example 5 becomes 5,242,880. A setting of 0 gives 0.
        val maxBytes = carousel.maxImageSizeMb * 1024L * 1024L
        // On success the list cache and the library fingerprint are written on IO before
        // restoreLibrary reloads the state from that cache.
        syncRepo.syncFromServer(http, active, maxBytes).fold(
            onSuccess = { hrefs ->
                withContext(Dispatchers.IO) {
                    ImageListCache(app, active.id).write(hrefs)
                    WallpaperOrderEngine(app, active.id).onLibraryFingerprintChanged(WallpaperOrderEngine.libraryFingerprint(hrefs))
                }
                restoreLibrary(active)
                if (hrefs.isEmpty()) {
                    _ui.update { it.copy(imageHrefs = emptyList()) }
                    _events.emit(UiEvent.SuggestBrowseRemoteFolder(active.remoteFolder))
                }
                setStatusMessage(appStr(R.string.msg_images_found, hrefs.size))
                showListRefreshed(app, hrefs)
            },
            onFailure = { e -> setStatusMessage(appStr(R.string.msg_list_error, e.message ?: e.javaClass.simpleName)) },
        )
    }

    /**
     * The state is read once when the coroutine starts. A null error string means the wallpaper
     * was applied.
     */
    fun applyNextWallpaper() = busyLaunch(appStr(R.string.status_downloading)) {
        val err = applyNextWallpaperErr(_ui.value)
        afterApply(err, appStr(R.string.msg_wallpaper_updated))
    }

    fun applyWallpaperByHref(href: String, advanceCarousel: Boolean) = busyLaunch(appStr(R.string.status_downloading)) {
        val err = applyWallpaperByHrefErr(href, _ui.value, advanceCarousel)
        // The message with "advanced" is used only when the carousel position was moved on.
        afterApply(err, appStr(if (advanceCarousel) R.string.msg_wallpaper_updated_advanced else R.string.msg_wallpaper_updated))
    }

    private fun afterApply(err: String?, okMessage: String) {
        // One update sets the message and re-reads the last-wallpaper record, so both change
        // together.
        _ui.update { it.copy(scanMessage = err ?: okMessage).withLastWallpaper(activeAccount()) }
    }

    /** The last wallpaper the active account applied, with its place. */
    private fun MainUiState.withLastWallpaper(active: NextcloudAccount?): MainUiState {
        // With no active account, both last-wallpaper fields become null.
        val app = getApplication<Application>()
        return copy(
            lastWallpaperHref = active?.let { LastAppliedWallpaperStore.getHref(app, it.id) },
            lastWallpaperPlaceLabel = active?.let { LastAppliedWallpaperStore.getPlaceLabel(app, it.id) },
        )
    }

    /** EXIF lines of the last wallpaper, from the disk cache or downloaded. */
    fun loadLastWallpaperExifLines(onResult: (List<String>) -> Unit) {
        // Returns silently without an account. Without a last wallpaper it shows a message and
        // does not set busy.
        val app = getApplication<Application>()
        val active = activeAccount() ?: return
        val href = _ui.value.lastWallpaperHref ?: return setStatusMessage(appStr(R.string.msg_exif_no_wallpaper_yet))
        busyLaunch(appStr(R.string.main_exif_loading)) {
            // A null byte array means the image was neither cached nor downloaded.
            val bytes = withContext(Dispatchers.IO) { refreshWallpaperExifBytes(app, active, href) }
                ?: return@busyLaunch setStatusMessage(appStr(R.string.msg_exif_download_failed))
            // The lines are formatted on IO. The callback runs first, then the loading status line
            // is cleared.
            onResult(withContext(Dispatchers.IO) { formatWallpaperExifLines(app, bytes) })
            clearStatusMessage()
        }
    }

    /** Checks that the active account's WebDAV answers. */
    fun testConnection() {
        // Without an account it only shows a message. Otherwise it reports "WebDAV OK" or the
        // exception's message, or its class name when there is none.
        val active = activeAccount() ?: return setStatusMessage(appStr(R.string.msg_no_active_account))
        busyLaunch(appStr(R.string.status_checking_server)) {
            webDavClientFor(active).verifyReachable().fold(
                onSuccess = { setStatusMessage(appStr(R.string.msg_webdav_ok)) },
                onFailure = { e -> setStatusMessage(appStr(R.string.msg_error_colon, e.message ?: e.javaClass.simpleName)) },
            )
        }
    }

    /** Where the wallpaper frame sits on [href], as last framed in the preview. */
    fun cropOffset(href: String): CropOffset =
        activeAccount()?.let { CropOffsetStore(getApplication(), it.id).get(href) } ?: CropOffset.CENTER

    /**
     * Ignored without an active account. Offsets are kept per account and per href.
     */
    fun updateCropOffset(href: String, offset: CropOffset) {
        val active = activeAccount() ?: return
        CropOffsetStore(getApplication(), active.id).set(href, offset)
    }

    /**
     * toggleExcludedFromCarousel returns the new set, the new indices and whether the href is now
     * excluded. All three reach the state in one update.
     */
    fun toggleExcluded(href: String) {
        val active = activeAccount() ?: return
        viewModelScope.launch {
            val (excluded, indices, nowExcluded) = toggleExcludedFromCarousel(active, href)
            _ui.update {
                it.copy(
                    excludedImageHrefs = excluded,
                    imageCarouselIndexByHref = indices,
                    scanMessage = appStr(if (nowExcluded) R.string.msg_excluded_from_carousel else R.string.msg_included_in_carousel),
                )
            }
        }
    }

    fun shareLibraryImage(href: String, displayName: String) {
        val active = activeAccount() ?: return
        // On success the activity gets the file URI, MIME type and chooser title. The third value
        // of the result is not used.
        busyLaunch(appStr(R.string.status_preparing_share)) {
            shareLibraryImageResult(active, href, displayName).fold(
                onSuccess = { (uri, mime, _) -> _events.emit(UiEvent.ShareImage(uri, mime, appStr(R.string.nc_library_share_chooser))) },
                onFailure = { setStatusMessage(appStr(R.string.msg_share_failed)) },
            )
        }
    }

    // Carousel settings: each change is kept at once; saving applies the schedule.

    fun updateOrderMode(value: OrderMode) { carousel.orderMode = value; _ui.update { it.copy(orderMode = value) } }
    fun updateWallpaperTarget(value: WallpaperTarget) { carousel.wallpaperTarget = value; _ui.update { it.copy(wallpaperTarget = value) } }
    fun updateWallpaperCropMode(value: WallpaperCropMode) { carousel.wallpaperCropMode = value; _ui.update { it.copy(wallpaperCropMode = value) } }
    fun updateAutoWallpaperEnabled(value: Boolean) { carousel.autoWallpaperEnabled = value; _ui.update { it.copy(autoWallpaperEnabled = value) } }
    fun updateAutoWallpaperUnmeteredOnly(value: Boolean) { carousel.autoWallpaperUnmeteredOnly = value; _ui.update { it.copy(autoWallpaperUnmeteredOnly = value) } }
    fun updateShowStatusNotifications(value: Boolean) { carousel.showStatusNotifications = value; _ui.update { it.copy(showStatusNotifications = value) } }
    fun updateNotifyWallpaperApplied(value: Boolean) { carousel.notifyWallpaperApplied = value; _ui.update { it.copy(notifyWallpaperApplied = value) } }
    fun updateNotifyLibraryRefreshed(value: Boolean) { carousel.notifyLibraryRefreshed = value; _ui.update { it.copy(notifyLibraryRefreshed = value) } }
    fun updateNotifyWallpaperIncludeLocation(value: Boolean) { carousel.notifyWallpaperIncludeLocation = value; _ui.update { it.copy(notifyWallpaperIncludeLocation = value) } }
    fun updateGeocoderPlatformEnabled(value: Boolean) { carousel.geocoderPlatformEnabled = value; _ui.update { it.copy(geocoderPlatformEnabled = value) } }
    fun updateGeocoderNominatimEnabled(value: Boolean) { carousel.geocoderNominatimEnabled = value; _ui.update { it.copy(geocoderNominatimEnabled = value) } }
    fun updateGeocoderPhotonEnabled(value: Boolean) { carousel.geocoderPhotonEnabled = value; _ui.update { it.copy(geocoderPhotonEnabled = value) } }
    fun updateGeocoderOrderMode(value: GeocoderOrderMode) { carousel.geocoderOrderMode = value; _ui.update { it.copy(geocoderOrderMode = value) } }

    /** Whole minutes of at least 1; other text leaves the stored interval as it was. */
    fun updateAutoIntervalMinutesText(text: String) {
        // Examples: " 15 " gives 15. "0", "-2" and "abc" are ignored, leaving both the preference
        // and the state unchanged.
        val minutes = text.trim().toIntOrNull()?.takeIf { it >= 1 } ?: return
        carousel.autoIntervalMinutes = minutes
        _ui.update { it.copy(autoIntervalMinutes = minutes) }
    }

    /** Blank means no limit (0); other text that is not a whole number of MB is ignored. */
    fun updateMaxImageSizeMbText(text: String) {
        val mb = parseMbOrNull(text) ?: return
        carousel.maxImageSizeMb = mb
        _ui.update { it.copy(maxImageSizeMb = mb) }
    }

    fun updateMaxWallpaperDiskCacheMbText(text: String) {
        val mb = parseMbOrNull(text) ?: return
        carousel.maxWallpaperDiskCacheMb = mb
        _ui.update { it.copy(maxWallpaperDiskCacheMb = mb) }
    }

    /**
     * Blank gives 0; " 12 " gives 12; "-3" and "1.5" give null, which callers ignore.
     */
    private fun parseMbOrNull(text: String): Int? = if (text.isBlank()) 0 else text.trim().toIntOrNull()?.takeIf { it >= 0 }

    /** Schedules the wallpaper worker while auto wallpaper is on and an account exists, else cancels it. */
    fun saveCarouselOptions() {
        val app = getApplication<Application>()
        // Reads the stored flag rather than the state, so the decision matches what the worker
        // will see.
        if (carousel.autoWallpaperEnabled && activeAccount() != null) {
            WallpaperWorkScheduler.scheduleNext(app)
        } else {
            WallpaperWorkScheduler.cancel(app)
        }
        // The state snapshot taken now goes to saveCarouselOptionsState, which runs afterwards in
        // viewModelScope.
        viewModelScope.launch { saveCarouselOptionsState(_ui.value) }
    }

    fun clearWallpaperDiskCache() {
        // clearAll takes no account id, unlike the per-account clear in deleteAccount.
        WallpaperDiskCache.clearAll(getApplication())
        setStatusMessage(appStr(R.string.msg_disk_cache_cleared))
    }

    // Exclusions.

    fun exportExcludedHrefsText(): String? {
        val active = activeAccount() ?: return null
        // Null only when no account is active. Otherwise it is the serialized text of the stored
        // set.
        return ExcludedHrefStore.serialize(ExcludedHrefStore(getApplication(), active.id).read())
    }

    /** Merges the hrefs in [text] into the stored exclusions; the result is how many [text] held. */
    fun importExcludedHrefs(text: String): Result<Int> {
        val active = activeAccount() ?: return Result.failure(IllegalStateException(appStr(R.string.msg_add_account)))
        // An empty parse is refused before anything is stored.
        val parsed = ExcludedHrefStore.parse(text)
        if (parsed.isEmpty()) return Result.failure(IllegalArgumentException(appStr(R.string.msg_excluded_import_empty)))
        // Union with the stored set. For example, stored {a, b} and text with b and c give {a, b,
        // c}, yet the result is 2, since it counts parsed entries, not new ones.
        val merged = ExcludedHrefStore(getApplication(), active.id).read() + parsed
        // The merged set is applied in a coroutine, so Result.success returns before the state
        // shows the import.
        viewModelScope.launch {
            val (set, indices) = importExcludedHrefsResult(active, merged)
            _ui.update { it.copy(excludedImageHrefs = set, imageCarouselIndexByHref = indices, scanMessage = appStr(R.string.msg_excluded_imported)) }
        }
        return Result.success(parsed.size)
    }

    fun clearExcludedHrefs() {
        val active = activeAccount() ?: return
        viewModelScope.launch {
            // clearExcludedHrefsIndices gives the new indices; the state then shows no exclusions.
            val indices = clearExcludedHrefsIndices(active)
            _ui.update { it.copy(excludedImageHrefs = emptySet(), imageCarouselIndexByHref = indices, scanMessage = appStr(R.string.msg_excluded_cleared)) }
        }
    }

    fun saveExcludedHrefsToNextcloud() {
        val active = activeAccount() ?: return setStatusMessage(appStr(R.string.msg_add_account))
        // The export is null only without an account, which the line above already handles.
        val text = exportExcludedHrefsText() ?: return
        busyLaunch(null) {
            saveExcludedHrefsResult(active, active.remoteFolder, text).fold(
                onSuccess = { setStatusMessage(appStr(R.string.msg_excluded_saved_nextcloud)) },
                onFailure = { setStatusMessage(appStr(R.string.msg_excluded_save_nextcloud_failed)) },
            )
        }
    }

    fun fetchExcludedHrefsFromNextcloud(onResult: (Result<String>) -> Unit) {
        // Without an account the callback gets a failure at once. Otherwise it runs when the fetch
        // finishes.
        val active = activeAccount() ?: return onResult(Result.failure(IllegalStateException(appStr(R.string.msg_add_account))))
        viewModelScope.launch { onResult(fetchExcludedHrefsResult(active, active.remoteFolder)) }
    }

    // Battery optimization.

    fun refreshBatteryOptimizationStatus() {
        // Same negation as in init: true means the system may delay scheduled work.
        val mayDelay = !BatteryOptimizationHelper.isIgnoringBatteryOptimizations(getApplication())
        _ui.update { it.copy(batteryOptimizationMayDelayWork = mayDelay) }
    }

    fun openBatteryOptimizationConsentFromSettings() {
        // Dropped when no collector is running, like other tryEmit events.
        _events.tryEmit(UiEvent.RequestIgnoreBatteryOptimizations)
    }

    /** Runs [block] with the busy flag set, showing [status] meanwhile. */
    private fun busyLaunch(status: String?, block: suspend () -> Unit) {
        // busy is set before the coroutine starts, so the UI sees it at once. finally clears it
        // even on exception or cancellation. It is one flag, not a count: when two busy actions
        // overlap, the first to finish clears it.
        if (status != null) setStatusMessage(status)
        _ui.update { it.copy(busy = true) }
        viewModelScope.launch {
            try {
                block()
            } finally {
                _ui.update { it.copy(busy = false) }
            }
        }
    }

    private companion object {
        /**
         * With the one-second pause in pollLoginV2, 1200 tries are about 20 minutes.
         */
        const val LOGIN_V2_POLLS = 1200
    }
}

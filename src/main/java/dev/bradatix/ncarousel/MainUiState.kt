package dev.bradatix.ncarousel

import dev.bradatix.ncarousel.data.CarouselPreferences
import dev.bradatix.ncarousel.data.GeocoderOrderMode
import dev.bradatix.ncarousel.data.OrderMode
import dev.bradatix.ncarousel.data.WallpaperCropMode
import dev.bradatix.ncarousel.data.WallpaperTarget
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount
import dev.bradatix.ncarousel.ui.login.LoginWizardStep

/** Everything the screens show, as one immutable value published by [MainViewModel]. */
data class MainUiState internal constructor(
    val accounts: List<NextcloudAccount> = emptyList(),
    val activeAccountId: String? = null,
    val accountUsesSso: Boolean = false,
    internal val loginStep: LoginWizardStep = LoginWizardStep.SERVER,
    val showManualLoginFields: Boolean = false,
    val serverUrl: String = "",
    val loginName: String = "",
    val username: String = "",
    val password: String = "",
    val remoteFolder: String = "Photos",
    val busy: Boolean = false,
    /** The latest status or result line, shown once by the shell. */
    val scanMessage: String? = null,
    val imageHrefs: List<String> = emptyList(),
    val imageFileIds: Map<String, Long> = emptyMap(),
    val imageContentLengthBytes: Map<String, Long> = emptyMap(),
    val imageLastModifiedEpochMs: Map<String, Long> = emptyMap(),
    val imageCarouselIndexByHref: Map<String, Int?> = emptyMap(),
    val excludedImageHrefs: Set<String> = emptySet(),
    val fullResImages: Boolean = false,
    val lastWallpaperHref: String? = null,
    val lastWallpaperPlaceLabel: String? = null,
    val orderMode: OrderMode = OrderMode.SEQUENTIAL,
    val wallpaperTarget: WallpaperTarget = WallpaperTarget.HOME_AND_LOCK,
    val wallpaperCropMode: WallpaperCropMode = WallpaperCropMode.COVER,
    val maxImageSizeMb: Int = 0,
    val maxWallpaperDiskCacheMb: Int = 0,
    val autoWallpaperEnabled: Boolean = false,
    val autoWallpaperUnmeteredOnly: Boolean = false,
    val autoIntervalMinutes: Int = CarouselPreferences.DEFAULT_INTERVAL_MINUTES,
    val showStatusNotifications: Boolean = false,
    val notifyWallpaperApplied: Boolean = true,
    val notifyLibraryRefreshed: Boolean = true,
    val notifyWallpaperIncludeLocation: Boolean = false,
    val geocoderPlatformEnabled: Boolean = true,
    val geocoderNominatimEnabled: Boolean = false,
    val geocoderPhotonEnabled: Boolean = false,
    val geocoderOrderMode: GeocoderOrderMode = GeocoderOrderMode.PLATFORM_FIRST,
    val batteryOptimizationMayDelayWork: Boolean = false,
)

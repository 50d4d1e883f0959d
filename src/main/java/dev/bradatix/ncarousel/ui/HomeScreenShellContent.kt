/*
 * Builds the app shell's settings page by passing the scaffold inset as padding, the current UI
 * state and a set of callbacks to SettingsScreen. Most callbacks are view-model method references
 * held by remember keyed on viewModel, so the same function instances are kept across
 * recompositions until the view model changes. canBrowseRemoteFolders is not remembered: it is
 * called again on each recomposition, so it reflects the view model at every render. The
 * account-delete callback does nothing when no account is active, because it reads activeAccountId
 * only when invoked.
 */
package dev.bradatix.ncarousel.ui

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.R
import dev.bradatix.ncarousel.ui.settings.SettingsScreen

/**
 * 앱 셸의 설정 페이지 콘텐츠.
 *
 * 스캐폴드 인셋([inner])을 패딩으로 적용한 [SettingsScreen]에 [state]를 넘기고, 각 콜백을
 * [viewModel] 기준으로 remember 해 연결한다. [onNotifyChange]는 그대로 전달한다.
 */
@Composable
internal fun HomeScreenShellContent(
  inner: PaddingValues,
  state: MainUiState,
  viewModel: MainViewModel,
  context: Context,
  onNotifyChange: (Boolean) -> Unit,
) {
  // Arguments are positional, so their order must match SettingsScreen's parameter list exactly.
  // Inserting, removing or reordering one shifts every later argument into a different parameter.
  // The compiler does not catch a swap between two callbacks of the same function type.
  SettingsScreen(
    Modifier.padding(inner),
    state,
    remember(viewModel) { viewModel::updateServerUrl },
    remember(viewModel) { viewModel::updateUsername },
    remember(viewModel) { viewModel::updatePassword },
    remember(viewModel) { viewModel::updateRemoteFolder },
    remember(viewModel) { viewModel::updateRemoteFolder },
    remember(viewModel) { viewModel::saveCredentials },
    remember(viewModel) { viewModel::startNextcloudLoginV2 },
    remember(viewModel) { viewModel::startNextcloudSsoImport },
    viewModel.canBrowseRemoteFolders(),
    remember(viewModel) { viewModel::browseRemoteFolder },
    // 원격 폴더를 탐색할 계정이 없을 때 상태 메시지로 안내한다.
    remember(viewModel, context) {
      {
        // The string is looked up each time the callback runs, using the remembered context.
        // Keying remember on context as well means a new Context instance gets a new lambda
        // instead of reusing the stale one.
        viewModel.setStatusMessage(
          context.getString(R.string.msg_folder_browse_need_account),
        )
      }
    },
    remember(viewModel) { viewModel::setActiveAccount },
    // 호출 시점의 활성 계정을 viewModel 상태에서 읽어 삭제한다.
    remember(viewModel) {
      { viewModel.ui.value.activeAccountId?.let { viewModel.deleteAccount(it) } }
    },
    remember(viewModel) { viewModel::saveCarouselOptions },
    remember(viewModel) { viewModel::updateOrderMode },
    remember(viewModel) { viewModel::updateWallpaperTarget },
    remember(viewModel) { viewModel::updateWallpaperCropMode },
    remember(viewModel) { viewModel::updateMaxImageSizeMbText },
    remember(viewModel) { viewModel::updateMaxWallpaperDiskCacheMbText },
    remember(viewModel) { viewModel::clearWallpaperDiskCache },
    remember(viewModel) { viewModel::updateAutoWallpaperEnabled },
    remember(viewModel) { viewModel::updateAutoWallpaperUnmeteredOnly },
    remember(viewModel) { viewModel::updateAutoIntervalMinutesText },
    onNotifyChange,
    remember(viewModel) { viewModel::updateNotifyWallpaperApplied },
    remember(viewModel) { viewModel::updateNotifyLibraryRefreshed },
    remember(viewModel) { viewModel::updateNotifyWallpaperIncludeLocation },
    remember(viewModel) { viewModel::updateGeocoderOrderMode },
    remember(viewModel) { viewModel::updateGeocoderNominatimEnabled },
    remember(viewModel) { viewModel::updateGeocoderPlatformEnabled },
    remember(viewModel) { viewModel::updateGeocoderPhotonEnabled },
    remember(viewModel) { viewModel::openBatteryOptimizationConsentFromSettings },
    remember(viewModel) { viewModel::exportExcludedHrefsText },
    remember(viewModel) { viewModel::importExcludedHrefs },
    remember(viewModel) { viewModel::clearExcludedHrefs },
    remember(viewModel) { viewModel::setStatusMessage },
    remember(viewModel) { viewModel::saveExcludedHrefsToNextcloud },
    remember(viewModel) { viewModel::fetchExcludedHrefsFromNextcloud },
  )
}

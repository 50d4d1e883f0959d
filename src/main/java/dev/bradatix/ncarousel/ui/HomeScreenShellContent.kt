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
    remember(viewModel) { viewModel::updatePrimaryServerUrl },
    remember(viewModel) { viewModel::updateBackupServerUrl },
    remember(viewModel) { viewModel::updateUseHttpsForPrimary },
    remember(viewModel) { viewModel::updateUseHttpsForBackup },
    remember(viewModel) { viewModel::updateServerNickname },
    remember(viewModel) { viewModel::saveConnectionSettings },
    remember(viewModel) { viewModel::validateConnectionSettings },
    remember(viewModel) { viewModel::loginOAuth },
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
    remember(viewModel) { viewModel::updateUseBackupInsteadOfPrimary },
    // 호출 시점의 활성 계정을 viewModel 상태에서 읽어 삭제한다.
    remember(viewModel) {
      { viewModel.ui.value.activeAccountId?.let { viewModel.deleteAccount(it) } }
    },
    remember(viewModel) { viewModel::onAuthErrorAction },
    remember(viewModel) { viewModel::updateNotificationSearchQuery },
    remember(viewModel) { viewModel::updateNotificationSearchIncludeGif },
    remember(viewModel) { viewModel::updateLocalSearchQuery },
    remember(viewModel) { viewModel::updateLocalSearchSortOrder },
    remember(viewModel) { viewModel::updateLocalNcSortOrder },
    remember(viewModel) { viewModel::applyNotificationSearch },
    remember(viewModel) { viewModel::updateNotifPollIntervalMinutes },
    remember(viewModel) { viewModel::updateNotifOnlyOnWifi },
    remember(viewModel) { viewModel::updateAutoNotifyEnabled },
    onNotifyChange,
    remember(viewModel) { viewModel::updateNotifOnlyWhenCharging },
    remember(viewModel) { viewModel::updateNotifQuietHoursEnabled },
    remember(viewModel) { viewModel::updateNotifQuietStartHour },
    remember(viewModel) { viewModel::updateNotifQuietEndHour },
    remember(viewModel) { viewModel::updateListTextScale },
    remember(viewModel) { viewModel::updateDefaultSortOrder },
    remember(viewModel) { viewModel::updateSimilarCountSource },
    remember(viewModel) { viewModel::applyNotificationSearchImageOptions },
    remember(viewModel) { viewModel::dumpDatabaseCounts },
    remember(viewModel) { viewModel::updateHapticFeedback },
    remember(viewModel) { viewModel::applyTestPreset },
    remember(viewModel) { viewModel::updateAnimateVideos },
    remember(viewModel) { viewModel::refreshSettings },
    remember(viewModel) { viewModel::setDefaultViewerMode },
  )
}

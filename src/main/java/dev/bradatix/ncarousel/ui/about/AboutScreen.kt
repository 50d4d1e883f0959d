/*
 * Shows a scrolling, static About page: title, summary, version line, the names of the libraries
 * used, and a licence note with a button that opens the licence text in the browser.
 */
package dev.bradatix.ncarousel.ui.about

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.R
import dev.bradatix.ncarousel.ui.ExternalBrowser

/** App name, version, and the open source libraries the app is built on with their licence. */
@Composable
internal fun AboutScreen(inner: PaddingValues, context: Context) {
    // Any failure or a null versionName gives an empty string, so the version line still renders.
    val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()
    Column(
        modifier = Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(stringResource(R.string.nc_about_title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.nc_about_summary))
        Text(stringResource(R.string.nc_about_version, version), style = MaterialTheme.typography.bodySmall)
        Text(stringResource(R.string.nc_about_oss_licenses), style = MaterialTheme.typography.titleMedium)
        // The library lines come from string resources in this fixed order; listing another
        // library means adding its resource id here.
        listOf(
            R.string.about_dep_androidx_compose,
            R.string.about_dep_coil,
            R.string.about_dep_okhttp,
            R.string.about_dep_room,
            R.string.about_dep_workmanager,
        ).forEach { Text(stringResource(it)) }
        Text(stringResource(R.string.about_license_apache), style = MaterialTheme.typography.bodySmall)
        // ExternalBrowser starts an ACTION_VIEW activity as a new task for this URL.
        TextButton(onClick = { ExternalBrowser.open(context, "https://www.apache.org/licenses/LICENSE-2.0") }) {
            Text(stringResource(R.string.nc_about_view_license))
        }
    }
}

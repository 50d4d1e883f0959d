package dev.bradatix.ncarousel.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.bradatix.ncarousel.R

@Composable
internal fun HomeScreenTitle() {
    Text(stringResource(R.string.app_name))
}

/** Back arrow of the top bar; [navigateUp] closes the drawer first when it is open. */
@Composable
internal fun NavigateUpIcon(navigateUp: () -> Unit) {
    IconButton(onClick = navigateUp) {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }
}

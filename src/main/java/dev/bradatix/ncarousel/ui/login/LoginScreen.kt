/*
 * Renders a scrolling login form whose four text fields show values from MainUiState and send
 * every edit to the caller's callbacks, so typed text only appears once the caller feeds updated
 * state back in. Two buttons hand control to the caller: one starts a login in the browser, the
 * other saves the typed credentials. While state.busy is true, every field and both buttons are
 * disabled.
 */
package dev.bradatix.ncarousel.ui.login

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
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.R
import dev.bradatix.ncarousel.ui.components.SettingsGroup

/**
 * Pantalla de inicio de sesión.
 *
 * Usa padding horizontal de 16 dp y espaciado vertical de 12 dp.
 */
@Composable
fun LoginScreen(
    modifier: Modifier = Modifier,
    state: MainUiState,
    onServerChange: (String) -> Unit,
    onUserChange: (String) -> Unit,
    onPassChange: (String) -> Unit,
    onFolderChange: (String) -> Unit,
    onSaveCredentials: () -> Unit,
    onLoginV2: () -> Unit,
) {
    // Rounded 16 dp corners for the top card below.
    val cardShape = RoundedCornerShape(16.dp)

    // Modifiers apply from outer to inner, so the background fills the whole screen and the
    // horizontal padding applies inside the scrolled content. spacedBy(12.dp) also counts the
    // spacers as children, so the 4 dp top spacer is followed by a 12 dp gap before the card.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Margen superior
        Spacer(Modifier.height(4.dp))

        // Card superior
        Surface(
            modifier = Modifier
                .fillMaxWidth(),
            shape = cardShape,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {

        }

        // Grupo de conexión, con el mismo estilo que Settings
        SettingsGroup(
            title = stringResource(R.string.settings_group_connection),
            icon = Icons.Outlined.Cloud,
        ) {
            // A controlled field: onValueChange only forwards the text. If the caller does not
            // write it back into state.serverUrl, typed characters vanish on the next
            // recomposition. The placeholder only shows while the value is empty.
            OutlinedTextField(
                value = state.serverUrl,
                onValueChange = onServerChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text("Server URL") },
                placeholder = { Text("https://cloud.example") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                singleLine = true,
            )
            // Same controlled pattern as the server field, with no keyboard type set, so the
            // default text keyboard is used.
            OutlinedTextField(
                value = state.username,
                onValueChange = onUserChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text("Username") },
                singleLine = true,
            )
            // PasswordVisualTransformation only masks what is drawn, and state.password still
            // holds the plain text. Capitalization and autocorrect are off so the keyboard does
            // not alter the typed characters, and ImeAction.Done shows a done key.
            OutlinedTextField(
                value = state.password,
                onValueChange = onPassChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text("Password") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
            )
            // The placeholder "/Photos" is only a hint. Nothing here checks or normalizes the
            // folder path before it reaches onFolderChange.
            OutlinedTextField(
                value = state.remoteFolder,
                onValueChange = onFolderChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text("Remote folder") },
                placeholder = { Text("/Photos") },
                singleLine = true,
            )
            // Reads none of the fields itself. Whatever the browser login needs must come from the
            // caller's own state behind onLoginV2.
            FilledTonalButton(
                onClick = onLoginV2,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            ) { Text("Log in with browser") }
            // Disabled together with the fields while state.busy is true, so neither button can
            // start a second action until the caller clears busy.
            Button(
                onClick = onSaveCredentials,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            ) { Text("Save credentials") }
        }

        // With the 12 dp arrangement gap, this leaves 36 dp below the connection group at the end
        // of the scroll.
        Spacer(Modifier.height(24.dp))
    }
}

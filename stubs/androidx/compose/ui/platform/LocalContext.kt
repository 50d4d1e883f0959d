/*
 * Stand-in for Android Compose's LocalContext (the desktop jars lack it): the Context of the
 * composition, provided by the setContent stand-in.
 */
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

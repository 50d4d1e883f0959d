package dev.bradatix.ncarousel.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a web page in the user's browser. */
internal object ExternalBrowser {
    fun open(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

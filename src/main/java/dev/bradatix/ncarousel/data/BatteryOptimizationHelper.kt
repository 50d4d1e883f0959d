/*
 * Asks the power manager whether this package is exempt from battery optimization, and opens the
 * system dialog that asks the user to grant that exemption.
 */
package dev.bradatix.ncarousel.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/** Whether the system may delay the app's background work, and the request to exempt it. */
object BatteryOptimizationHelper {
    /**
     * A missing power manager service counts as not exempt, because the null-aware call then
     * yields null and only true passes.
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean =
        context.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(context.packageName) == true

    @SuppressLint("BatteryLife")
    fun startExemptionRequest(context: Context) {
        // NEW_TASK lets the dialog start from a context that is not an activity.
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

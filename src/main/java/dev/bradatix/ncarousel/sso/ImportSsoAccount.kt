/*
 * Wraps the account-import screen as an activity result contract: launching it opens
 * ImportSsoAccountActivity, and its result becomes the chosen SingleSignOnAccount or null.
 */
package dev.bradatix.ncarousel.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.nextcloud.android.sso.model.SingleSignOnAccount

class ImportSsoAccount : ActivityResultContract<Void?, SingleSignOnAccount?>() {
    override fun createIntent(context: Context, input: Void?): Intent {
        return Intent(context, ImportSsoAccountActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): SingleSignOnAccount? {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Reads the "NextcloudSSO" extra the activity sets; a non-OK result, a missing intent
            // or an extra of another type all yield null.
            val extra = intent.getSerializableExtra("NextcloudSSO")
            if (extra is SingleSignOnAccount) {
                return extra
            }
        }
        return null
    }
}

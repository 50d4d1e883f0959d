/*
 * Stand-in for androidx.appcompat (not served): AppCompatActivity and the AlertDialog builder the
 * app uses, on the platform's Activity and AlertDialog.
 */
package androidx.appcompat.app

import android.content.Context
import android.content.DialogInterface
import androidx.activity.ComponentActivity

open class AppCompatActivity : ComponentActivity()

class AlertDialog private constructor() {
    class Builder(context: Context) {
        private val builder = android.app.AlertDialog.Builder(context)
        fun setMessage(message: CharSequence?): Builder = apply { builder.setMessage(message) }
        fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder = apply { builder.setPositiveButton(textId, listener) }
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener): Builder = apply { builder.setOnDismissListener(listener) }
        fun show(): android.app.AlertDialog = builder.show()
    }
}

/*
 * Puts message into an Intent as the "label" extra; every kind value takes the same path.
 */
package app.camera

import android.content.Intent

class LabelIntentSetter(val message: String, val kind: Int) :
    (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        when (kind) {
            0 -> intent.putExtra("label", message)
            1 -> intent.putExtra("label", message)
            else -> intent.putExtra("label", message)
        }
    }
}

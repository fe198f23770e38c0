/*
 * A one-argument action picked by kind. Most kinds show a short toast of the argument, falling
 * back to a string resource when the argument is null.
 */
package app.platform

import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.daldaro.client.MainActivity
import app.daldaro.client.R

class ShareFeedbackAction(private val context: Context, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (kind) {
        // Kinds 0 and 1 behave the same way and return Unit.
        0 -> Toast.makeText(
            context, arg as String? ?: context.getString(R.string.errorTitle),
            Toast.LENGTH_SHORT,
        ).show()
        1 -> Toast.makeText(
            context, arg as String? ?: context.getString(R.string.errorTitle),
            Toast.LENGTH_SHORT,
        ).show()
        // The reason "choose" reopens MainActivity. NEW_TASK is required to start an activity from
        // a non-activity context, and CLEAR_TOP removes activities above an existing MainActivity.
        2 -> { val reason = arg as String?; when (reason) {
            "choose" -> context.startActivity(
                Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            else -> Toast.makeText(
                context,
                reason ?: context.getString(R.string.errorTitle),
                Toast.LENGTH_SHORT,
            ).show()
        }}
        3 -> {
            // Only the pair's first element is used. A blank name such as "  " returns the
            // unnamedDevice string; anything else is returned as it is.
            val (message, _) = arg as Pair<Any?, Any?>
            (message as CharSequence).let { if (it.isBlank()) context.getString(R.string.unnamedDevice) else it }
        }
        else -> Toast.makeText(
            context, arg as String? ?: context.getString(R.string.widgetCopyFailed),
            Toast.LENGTH_SHORT,
        ).show()
    }
}

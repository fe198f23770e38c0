package app.feedback

import android.content.Context
import android.view.OrientationEventListener

/** Device orientation listener owned by [owner]; orientation changes are not acted on. */
class OrientationListener(context: Context, val owner: Any?) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {}
}

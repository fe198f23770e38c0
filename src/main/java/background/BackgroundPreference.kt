package background

import android.content.Context

/** The user's "keep reachable in the background" choice, stored by ServiceBridge. */
class BackgroundPreference(context: Context) {
    private val preferences = context.applicationContext
        .getSharedPreferences("daldaro.background", Context.MODE_PRIVATE)

    fun isWanted(): Boolean = preferences.getBoolean("wanted", false)
}

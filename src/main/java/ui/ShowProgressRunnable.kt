package ui

import android.app.Activity
import android.widget.Toast
import app.daldaro.client.R

/** Tells the user that shared files are still being prepared. */
class ShowProgressRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        Toast.makeText(activity, R.string.share_preparing, Toast.LENGTH_SHORT).show()
    }
}

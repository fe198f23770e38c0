package app.daldaro.client.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.platform.MainEngineChannel

/** The widget's lock key: asks the running app to lock the device. */
class WidgetActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "app.daldaro.client.widget.LOCK") return
        // Without a running main engine nothing happens.
        MainEngineChannel.invokeOnMainEngine(
            "app.daldaro/lock", "lockFromWidget", intent.getStringExtra("peer")
        ) {}
    }
}

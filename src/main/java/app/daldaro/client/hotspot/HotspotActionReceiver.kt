package app.daldaro.client.hotspot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.daldaro.device.getNotificationManager

/** Handles "not now" (button or swipe) on a hotspot request notification. */
class HotspotActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != "app.daldaro.client.hotspot.NOT_NOW") return
        val peer = intent.getStringExtra("peer") ?: return
        runCatching { getNotificationManager(context).cancel(peer, 3091) }
        // Same "<silence flag>:<peer>" entries that takePending reads and removes.
        val preferences = context.applicationContext.getSharedPreferences("daldaro.hotspot", Context.MODE_PRIVATE)
        val old = preferences.getStringSet("pending", emptySet()) ?: emptySet()
        preferences.edit().putStringSet("pending", old + "1:$peer").apply()
    }
}

package app.daldaro.client.hotspot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of the hotspot BLE scan ("app.daldaro.client.hotspot.FOUND"). Matches are not acted on:
 * nothing here maps an advertisement to a stored peer.
 */
class HotspotScanReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
    }
}

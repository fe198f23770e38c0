package app.daldaro.client

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import N2.TaskRunner
import app.daldaro.device.getNotificationManager
import background.ServiceBridge
import java.util.concurrent.atomic.AtomicInteger

/** Handles a tap on a transfer offer notification: the offer is kept for takeOpenOffer. */
class TransferActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != "app.daldaro.client.transfer.OPEN_OFFER") return
        val offer = intent.getStringExtra("offer") ?: return
        val pending = goAsync()
        // One outstanding task; the broadcast finishes when the count reaches zero.
        val outstanding = AtomicInteger(1)
        Thread {
            try {
                ServiceBridge.openOffer = offer
                runCatching { getNotificationManager(context).cancel(offer, 3076) }
            } finally {
                TaskRunner(outstanding, 7, pending).invoke()
            }
        }.start()
    }
}

package app.daldaro.client.unlock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import app.daldaro.client.MainActivity
import app.platform.MainEngineChannel
import app.unlock.UnlockNotifier
import app.unlock.UnlockResultHandler
import io.flutter.plugin.common.MethodChannel

/** Asks the app to unlock a peer (from the notification, widget or tile) and shows the answer. */
class UnlockLaunchActivity : Activity() {
    private var lastId = 0
    private var attempts = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        send(intent.getStringExtra("peer") ?: return finish())
    }

    private fun send(peer: String) {
        val requestId = ++lastId
        val engine = MainEngineChannel.mainEngine(this)
        MethodChannel(engine.dartExecutor.binaryMessenger, UnlockNotifier.UNLOCK_CHANNEL)
            .invokeMethod("unlock", peer, UnlockResultHandler(this, peer, requestId))
    }

    /** Sends again after a second while the app is starting; gives up after ten tries. */
    fun retry(requestId: Int, peer: String) {
        if (requestId != lastId) return
        if (++attempts < 10) {
            Handler(mainLooper).postDelayed({ send(peer) }, 1000L)
        } else {
            finishWithMessage(null, false)
        }
    }

    fun finishWithMessage(message: String?, open: Boolean) {
        if (message != null) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        if (open) {
            startActivity(
                Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
        finish()
    }
}

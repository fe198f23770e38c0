package app.daldaro.client.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.daldaro.client.MainActivity
import app.platform.MainEngineChannel
import app.platform.ShareFeedbackAction

/** The widget's file key: asks the app to send a file to the device. */
class WidgetFileActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A "choose" reply opens the app to pick the file; other replies are toasted.
        @Suppress("UNCHECKED_CAST")
        val delivered = MainEngineChannel.invokeOnMainEngine(
            "app.daldaro/background",
            "sendFile",
            mapOf("peer" to intent.getStringExtra("peer")),
            ShareFeedbackAction(applicationContext, 2) as (String?) -> Unit
        )
        // Without a running app, opening it is the way to send.
        if (!delivered) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }
}

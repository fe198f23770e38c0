package app.daldaro.client.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.daldaro.client.MainActivity
import app.platform.MainEngineChannel
import camera.calculation.DispatchLambda

/** Other widget keys: report the tap to the app, which answers with an optional message. */
class WidgetTrampolineActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reply toasts a non-empty message and closes this activity.
        @Suppress("UNCHECKED_CAST")
        val delivered = MainEngineChannel.invokeOnMainEngine(
            "app.daldaro/widget",
            "keyTapped",
            mapOf("kind" to intent.getStringExtra("kind"), "peer" to intent.getStringExtra("peer")),
            DispatchLambda(applicationContext, 14, this) as (String?) -> Unit
        )
        if (!delivered) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}

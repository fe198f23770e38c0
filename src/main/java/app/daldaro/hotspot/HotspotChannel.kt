/*
 * Registers the "app.daldaro/hotspot" method channel on the given messenger and hands every
 * incoming call to a PluginDispatcher built from the activity and this object.
 */
package app.daldaro.hotspot

import app.feedback.PluginDispatcher
import app.daldaro.client.MainActivity
import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HotspotChannel(context: MainActivity, messenger: BinaryMessenger) {
    /**
     * The application context, not the activity itself, so it stays valid after the activity is
     * recreated.
     */
    val appContext: Context = context.applicationContext

    companion object {
        /**
         * A single executor shared by all instances, so the tasks given to it run one at a time,
         * in the order they were submitted.
         */
        @JvmField
        val EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()
    }

    init {
        MethodChannel(messenger, "app.daldaro/hotspot")
            .setMethodCallHandler(PluginDispatcher(context, this))
    }
}

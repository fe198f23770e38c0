// Stand-in for the analytics SDK's session-replay integration and its decor-view listeners (outside library; members called only).
package replay

import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import config.SdkOptions
import logging.SdkLogger
import replay.drawing.DecorViewStatus
import replay.drawing.DrawState

class ReplayIntegration(val mainHandler: Handler) {
    val config = Config()
    val decorViews: MutableMap<View, DecorViewStatus> = HashMap()

    class Config {
        val dateProvider = SdkOptions.DateProvider()
        val replayConfig = ReplayConfig()
        val logger = SdkLogger()
    }

    class ReplayConfig {
        val throttleDelayMs = 0L
    }
}

class DrawCallback(integration: ReplayIntegration, view: View, state: DrawState, kind: Int)

class SnapshotCallback(integration: ReplayIntegration, state: DrawState, view: View, window: Window)

class LayoutListener(state: DrawState) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
    }
}

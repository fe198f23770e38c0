// Stand-in for the analytics SDK's replay sender, screen-change check and Compose view recorder (outside library; members called only).
package S2

import O2.SdkClient
import X2.QueuedSender
import android.view.View
import java.util.concurrent.ScheduledExecutorService

class ReplayTaskSender(client: SdkClient, sender: QueuedSender, apiKey: String?, executor: ScheduledExecutorService)

interface ScreenChangeCheck {
    fun invoke(): Any
}

class ViewRecorder {
    val detectionState = DetectionState()
    val client = SdkClient()

    fun detect(view: View, state: Any): Any? = null

    class DetectionState {
        val buffer: Any = IntArray(0)
        var count = 0
        var flag = false
    }
}

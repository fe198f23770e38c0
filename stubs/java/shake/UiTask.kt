// Stand-in for the crash reporter's shake-to-feedback UI task (outside library; members called only).
package shake

import android.app.Activity
import io.sentry.android.core.FeedbackShakeIntegration

class UiTask(integration: FeedbackShakeIntegration, kind: Int, activity: Activity) : Runnable {
    override fun run() {}
}

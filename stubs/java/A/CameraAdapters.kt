// Stand-ins for the camera library's minified adapter classes and capture-event function (outside library; members called only).
package A

import android.content.Context
import app.events.CaptureEvent
import io.flutter.plugin.platform.k_2

class g_2

class w_2(context: Context, factory: K.f_2, component: x.x_2, backend: k_2, executor: Any?, logger: Any?)

interface DispatchFunction {
    fun invoke(event: CaptureEvent)
}

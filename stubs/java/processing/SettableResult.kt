// Stand-ins for the camera library's settable result and surface output (outside library; members called only).
package processing

import app.future.FutureCompleter

class SettableResult {
    @JvmField var completer: FutureCompleter? = null
}

class SurfaceOutput {
    @JvmField var closeCompleter: FutureCompleter? = null
}

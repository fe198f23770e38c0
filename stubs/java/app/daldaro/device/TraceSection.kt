// Stand-in for the core library's trace helper (outside library): opens a trace section that the
// caller ends.
package app.daldaro.device

import android.os.Trace

object TraceSection {
    fun begin(name: String) {
        Trace.beginSection(name)
    }
}

// Stand-in for a library holder of a handler (outside library; members called only).
package handler

import android.os.Handler

class CrashHolder(@JvmField val handler: Handler)

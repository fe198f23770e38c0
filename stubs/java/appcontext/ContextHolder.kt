// Stand-in for the camera library's context holder (outside library; members called only).
package appcontext

import android.content.Context

class ContextHolder(@JvmField val context: Context)

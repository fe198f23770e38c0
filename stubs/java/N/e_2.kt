// Stand-in for the camera library's minified pipe-config factory (outside library; members called only).
package N

import android.content.Context

object e_2 {
    @JvmStatic fun a(context: Context): Any? = null
}

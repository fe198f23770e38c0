// Stand-in for the view-compat background tint accessors (outside library; members called only).
package r0

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View

object r_2 {
    fun c(view: View): ColorStateList? = view.backgroundTintList

    fun d(view: View): PorterDuff.Mode? = view.backgroundTintMode

    fun e(view: View, tint: ColorStateList?) {
        view.backgroundTintList = tint
    }

    fun f(view: View, mode: PorterDuff.Mode?) {
        view.backgroundTintMode = mode
    }
}

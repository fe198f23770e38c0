// Stand-in for the appcompat-like tint mode parser (outside library; members called only).
package app.feedback

import android.graphics.PorterDuff

object G_2 {
    fun b(value: Int, fallback: PorterDuff.Mode?): PorterDuff.Mode? = when (value) {
        3 -> PorterDuff.Mode.SRC_OVER
        5 -> PorterDuff.Mode.SRC_IN
        9 -> PorterDuff.Mode.SRC_ATOP
        14 -> PorterDuff.Mode.MULTIPLY
        15 -> PorterDuff.Mode.SCREEN
        16 -> PorterDuff.Mode.ADD
        else -> fallback
    }
}

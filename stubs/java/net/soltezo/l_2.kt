// Stand-in for the appcompat-like shared drawable manager (outside library; members called only).
package net.soltezo

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

class l_2 {
    @JvmField val a = TintLists()

    // No built-in tinted drawables here, so no resource has a tint list of its own.
    class TintLists {
        fun f(context: Context, resId: Int): ColorStateList? = null
    }

    companion object {
        var c: l_2? = null

        fun b() {
            c = l_2()
        }

        fun c(drawable: Drawable, tint: s0_2, state: IntArray) {
        }
    }
}

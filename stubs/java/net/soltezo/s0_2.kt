// Stand-in for the appcompat-like tint info (outside library; members called only).
package net.soltezo

import android.content.res.ColorStateList
import android.graphics.PorterDuff

class s0_2(kind: Int) {
    @JvmField var a: Boolean = false
    @JvmField var b: Boolean = false
    @JvmField var c: ColorStateList? = null
    @JvmField var d: PorterDuff.Mode? = null
}

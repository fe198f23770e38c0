// Stand-in for two minified library classes merged under one name (outside library; members called
// only): the url_launcher's launcher (context, activity) and the tint typed-array wrapper.
package C1

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet

class b_2(val context: Context) {
    @JvmField var X_3: Activity? = null
    @JvmField var W: TypedArray? = null

    fun q(index: Int): ColorStateList? = W?.getColorStateList(index)

    fun I() {
        W?.recycle()
    }

    companion object {
        fun D(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): b_2 =
            b_2(context).also { it.W = context.obtainStyledAttributes(set, attrs, defStyleAttr, 0) }
    }
}

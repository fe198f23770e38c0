// Stand-in for the view-compat attribute saver (outside library; members called only).
package r0

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View

object x_2 {
    fun d(view: View, context: Context, attrs: IntArray, set: AttributeSet?, array: TypedArray, defStyleAttr: Int) {
    }
}

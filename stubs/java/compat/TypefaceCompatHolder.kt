// Stand-in for the core library's typeface loader holder (outside library; members called only).
package compat

import android.content.Context
import android.graphics.Typeface
import app.tasks2.FontRequestWorker

object TypefaceCompatHolder {
    @JvmField val loader = Loader()

    class Loader {
        fun createTypeface(context: Context, fonts: Array<FontRequestWorker.FontResult>, style: Int): Typeface? = null
    }
}

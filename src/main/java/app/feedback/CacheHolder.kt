/*
 * Groups a lock, an insertion-ordered map, a volatile last id starting at -1, and an
 * OrientationListener that is given this holder.
 */
package app.feedback

import android.content.Context

import java.util.LinkedHashMap

class CacheHolder(appContext: Context) {
    @JvmField
    val lock = Any()

    @JvmField
    val entries = LinkedHashMap<Any?, Any?>()

    @Volatile
    @JvmField
    var lastId: Int = -1

    @JvmField
    val backingStore = OrientationListener(appContext, this)
}

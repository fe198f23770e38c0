// Stand-in for the emoji library's font request loader (outside library; members called only).
package app.tasks2

import android.content.Context
import android.net.Uri
import emoji.MetadataRepoResult

class FontRequestWorker(@JvmField val context: Context) {
    @JvmField val lock = Any()
    @JvmField var callback: Callback? = null

    interface Callback {
        fun onLoaded(result: MetadataRepoResult)
        fun onFailed(error: Throwable)
    }

    class FontResult(@JvmField val resultCode: Int, @JvmField val uri: Uri)

    // No font provider here: the request always ends in 1 (font not found).
    fun fetchFonts(): FontResult = FontResult(1, Uri.EMPTY)

    fun cleanup() {
    }
}

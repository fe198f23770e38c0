/*
 * An image content URI read from another app's clip.
 */
package app.platform

import android.net.Uri

internal data class ImageItem(val uri: Uri) : ClipItem {
    override fun toString() = "Image(uri=$uri)"
}

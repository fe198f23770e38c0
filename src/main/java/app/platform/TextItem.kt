/*
 * Clipboard text read from another app. sensitive is true only on API 33 or later when the clip
 * was marked sensitive.
 */
package app.platform

internal data class TextItem(val text: String, val sensitive: Boolean) : ClipItem {
    override fun toString() = "Text(text=$text, sensitive=$sensitive)"
}

package text

object TextUtils2 {
    // Longer text keeps max - 1 characters and ends with an ellipsis.
    fun truncate(max: Int, text: String): String =
        if (text.length <= max) text else text.take(max - 1) + "…"
}

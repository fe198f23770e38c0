// Stand-in for the appcompat-like styleable table of a view background (outside library).
package g

object a_2 {
    @JvmField
    val t = intArrayOf(android.R.attr.background, android.R.attr.backgroundTint, android.R.attr.backgroundTintMode)
}

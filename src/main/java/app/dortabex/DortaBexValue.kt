/*
 * Holds a support flag, an integer index, an integer range and a rational step.
 */
package app.dortabex

import android.util.Range
import android.util.Rational

data class DortaBexValue(
    val supported: Boolean,
    val index: Int,
    val range: Range<Int>,
    val step: Rational
)

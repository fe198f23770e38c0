package app.daldaro.window

import android.view.View
import android.view.Window

import reflection.WindowReflection

/**
 * The [Window] owning this view's root, found by reflection; null when the root view isn't
 * a phone window's decor view.
 */
fun View.phoneWindow(): Window? {
    val root = rootView
    // If either reflective lookup is unavailable, this yields null rather than throwing.
    val decorViewClass = WindowReflection.decorViewClass ?: return null
    if (!decorViewClass.isInstance(root)) return null
    return WindowReflection.windowField?.let { it.get(root) as Window }
}

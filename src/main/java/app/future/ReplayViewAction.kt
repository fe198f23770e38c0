/*
 * Wraps one of three actions as a one-argument function picked by kind. Kind 0 cancels a future.
 * Kind 1 appends a list of views to a registry's dispatcher. Any other kind appends them to a
 * spy's collection.
 */
package app.future

import android.view.View
import concurrent.CancellableFuture
import io.sentry.android.replay.RootViewsSpy
import ui.window.ListenerRegistry

class ReplayViewAction(
    private val kind: Int,
    private val target: Any,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            (target as CancellableFuture).cancel(false)
            Unit
        }
        1 -> {
            // This is an unchecked cast: an arg that is not an ArrayList throws
            // ClassCastException, but element types are not checked here.
            val views = arg as ArrayList<View>
            (target as ListenerRegistry).dispatcher.also { it.addAll(views) }
        }
        else -> {
            val views = arg as ArrayList<View>
            val spy = target as RootViewsSpy
            val lock = spy.V
            // Root views are added while the spy's lock is held.
            lock.e()
            lock.use { spy.X.also { it.addAll(views) } }
        }
    }
}

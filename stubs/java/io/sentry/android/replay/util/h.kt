// Stand-in for the session replay's named background task (outside library): run() runs the wrapped task.
package io.sentry.android.replay.util

class h(private val task: Runnable, name: String) : Runnable {
    override fun run() = task.run()
}

// Stand-in for the crash reporter's closable lock (outside library): e() locks, close() unlocks.
package io.sentry.util

import java.util.concurrent.locks.ReentrantLock

class AutoClosableLock : AutoCloseable {
    private val lock = ReentrantLock()

    fun e() = lock.lock()

    override fun close() = lock.unlock()
}

package lock.tile

/** Runs [fn] when posted; kinds 2 and 3 behave alike. */
class RetryRunnable(private val fn: Function0<*>, private val kind: Int) : Runnable {
    override fun run() {
        fn()
    }
}

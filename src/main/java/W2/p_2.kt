package W2

/** Runs [fn] when posted; kinds 2 and 3 behave alike. */
class p_2(private val fn: Function0<*>, private val kind: Int) : Runnable {
    override fun run() {
        fn()
    }
}

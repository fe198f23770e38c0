// Stand-in for the session-replay SDK's keyed message (outside library; members called only).
package X2

class W_2(key: String, private val value: Any?, private val extra: Any?) {
    fun d(): Any? = value

    fun b(): Any? = extra
}

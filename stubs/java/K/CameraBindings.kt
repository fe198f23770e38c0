// Stand-ins for small camera library binding types (outside library; members called only).
package K

class l0 {
    fun d(service: Any?) {}
}

class K_2(@JvmField val a: Bridge) {
    class Bridge {
        @JvmField val a = Any()
        @JvmField val h_2: MutableMap<Any?, Any?> = HashMap()
    }
}

class F_2(private val lifecycle: Lifecycle) {
    fun l(): Lifecycle = lifecycle

    fun interface Lifecycle {
        fun t(): Registry
    }

    fun interface Registry {
        fun j(owner: androidx.lifecycle.C_2?)
    }
}

class D_2(private val overlays: Overlays) {
    fun t(): Overlays = overlays

    fun interface Overlays {
        fun f(overlays: I_2)
    }
}

class I_2

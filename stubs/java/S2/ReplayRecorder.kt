// Stand-ins for the session-replay SDK's recorder and its event type token (outside library; members used only).
package S2

import java.lang.reflect.Type

class x_2(@JvmField val V: O2.e_2, private val state: State) {
    @JvmField val p0 = Any()
    @JvmField var s0 = false
    @JvmField var h0 = false

    fun h(): State = state

    fun F(migrator: z_2) {}

    class State(@JvmField val b: Boolean)
}

class b_2 {
    @JvmField val b: Type = Any::class.java
}

// Stand-in for the analytics SDK's config with its logger and serializer (outside library; members used only).
package O2

import java.io.Writer
import java.lang.reflect.Type

class e_2(@JvmField val E: Log, private val serializer: Serializer) {
    fun c(): Serializer = serializer

    fun interface Log {
        fun p(message: String)
    }

    class Serializer(@JvmField val a: Adapter)

    fun interface Adapter {
        fun i(value: Any?, type: Type, writer: Writer)
    }
}

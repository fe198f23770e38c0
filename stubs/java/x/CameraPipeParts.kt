// Stand-ins for the camera library's minified camera-pipe parts and metadata type (outside library; members called only).
package x

import io.flutter.plugin.platform.k_2
import java.util.function.Supplier

interface CameraMetadata

class t_2(provider: f1.h, backend: k_2, adapter: A.g_2)

class u_2(config: Any?, state: Any?, pipe: Any?)

class w_2(clock: Any?, mode: Int)

class x_2 {
    @JvmField val c = Any()
    @JvmField var d = false
    @JvmField val a = Component()

    class Component {
        @JvmField val e: Supplier<Any?> = Supplier { null }
    }
}

object y_2 {
    @JvmStatic fun a(config: u_2): x_2 = x_2()
}

// Stand-ins for the camera library's info/config holders and component parts (outside library; members called only).
package app.dortabex

import app.events.CameraCharacteristicsReader

class CameraInfoHolder(@JvmField val metadata: CameraCharacteristicsReader)

class ConfigHolder(@JvmField val config: Any?)

class d_2(@JvmField val a: Lazy<*>, @JvmField val e: Any?, @JvmField val d: Any?)

class e_2(@JvmField val a: Options) {
    class Options(@JvmField val V: Any?, @JvmField val W: Any?)
}

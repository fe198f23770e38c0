// Stand-ins for the camera library's stream-combination types (outside library; members called only).
package camera

class StreamCombination : ArrayList<Any?>()

object StreamDefaults {
    @JvmField val defaultUseCase: Any? = null
}

enum class StreamFormat { PRIV, YUV }

enum class StreamSize { S1080P_16_9, S720P_16_9, MAXIMUM_16_9, UHD, S1440P_16_9, MAXIMUM_4_3, X_VGA, S1080P_4_3 }

// Stand-in for the analytics SDK's surveys bridge to the Flutter side (outside library; members called only).
package replay.capture

import io.flutter.plugin.common.MethodChannel

class SurveyBridge {
    val channel = Channel()

    class Channel {
        fun send(method: String, arguments: Any?, callback: Any?) {
        }
    }
}

object SurveyState {
    val activeSurveys: MutableList<Any?> = ArrayList()
}

class ChannelHolder(val channel: MethodChannel)

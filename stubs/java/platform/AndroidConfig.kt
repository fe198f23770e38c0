// Stand-in for the analytics SDK's Android config and its JSON serializer (outside library; members called only).
package platform

import core.SdkConfig
import org.json.JSONObject
import java.lang.reflect.Type

class AndroidConfig(
    override val sdkName: String,
    override val sdkVersion: String,
    override val apiKey: String,
) : SdkConfig {
    fun serializer(): Serializer = Serializer()

    class Serializer {
        val gson = Json()
    }

    class Json {
        fun toJson(src: Any?, type: Type, out: Appendable) {
            out.append(JSONObject.wrap(src)?.toString() ?: "null")
        }
    }
}

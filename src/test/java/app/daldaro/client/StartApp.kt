package app.daldaro.client

import android.os.Looper
import android.provider.Settings
import android.util.Base64
import app.daldaro.hostkeys.AndroidKeyStoreProvider
import engine.DartMessenger
import engine.EngineCache
import io.flutter.plugin.common.MethodChannel
import java.security.SecureRandom
import java.security.Security
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start example (README): launches MainActivity under Robolectric, then sends each stdin line
 * `channel method [JSON arguments]` to that channel as the Dart side would, and prints the reply
 * and every call the app makes to the Dart side (answered notImplemented: no Dart runs here).
 * Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        // The host's part: the device key store and an Android ID, as a device has.
        Security.addProvider(AndroidKeyStoreProvider())
        val id = ByteArray(8).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, "android_id", id)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val messenger = EngineCache.getInstance().get("daldaro.main").dartExecutor.binaryMessenger as DartMessenger
        messenger.setDartSide { channel, method, arguments, reply ->
            println("app -> dart: $channel $method ${show(arguments)}")
            reply?.notImplemented()
        }
        println("ready: type `channel method [JSON arguments]`")
        while (true) {
            val line = readlnOrNull()?.trim() ?: break
            if (line.isEmpty()) continue
            val parts = line.split(Regex("\\s+"), limit = 3)
            if (parts.size < 2) {
                println("usage: channel method [JSON arguments]")
                continue
            }
            val arguments = parts.getOrNull(2)?.let { value(JSONArray("[$it]").get(0)) }
            var answered = false
            messenger.dispatch(parts[0], parts[1], arguments, object : MethodChannel.Result {
                override fun success(result: Any?) = reply("success ${show(result)}")
                override fun error(code: String, message: String?, details: Any?) = reply("error $code $message")
                override fun notImplemented() = reply("notImplemented")
                private fun reply(text: String) {
                    answered = true
                    println("reply: $text")
                }
            })
            // Runs what the call posted; a reply that comes later is printed when it arrives.
            val until = System.currentTimeMillis() + 2000
            do {
                shadowOf(Looper.getMainLooper()).idle()
                if (!answered) Thread.sleep(20)
            } while (!answered && System.currentTimeMillis() < until)
        }
    }

    /** JSON to the values the engine passes; {"$bytes": base64} stands for a byte array. */
    private fun value(json: Any?): Any? = when (json) {
        JSONObject.NULL, null -> null
        is JSONObject -> if (json.length() == 1 && json.has("\$bytes")) {
            Base64.decode(json.getString("\$bytes"), Base64.DEFAULT)
        } else {
            json.keys().asSequence().associateWith { value(json.get(it)) }
        }
        is JSONArray -> (0 until json.length()).map { value(json.get(it)) }
        else -> json
    }

    private fun show(value: Any?): String = when (value) {
        is ByteArray -> "{\"\$bytes\":\"${Base64.encodeToString(value, Base64.NO_WRAP)}\"}"
        is Map<*, *> -> value.entries.joinToString(",", "{", "}") { "${JSONObject.quote(it.key.toString())}:${show(it.value)}" }
        is List<*> -> value.joinToString(",", "[", "]") { show(it) }
        is String -> JSONObject.quote(value)
        else -> value.toString()
    }
}

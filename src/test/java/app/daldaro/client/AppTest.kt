package app.daldaro.client

import android.app.Application
import android.os.Looper
import app.daldaro.client.security.RustVaultKeyHandoff
import app.daldaro.hostkeys.AndroidKeyStoreProvider
import app.platform.ChannelRegistrar
import engine.DartMessenger
import engine.EngineCache
import io.flutter.plugin.common.MethodChannel
import java.security.Security
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Test host: plays the Dart side (calls in, records the app's calls out) and the device (key store,
 * native library). Statics that outlive one test are reset before each.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** One answer from a channel: `success`, `error` or `notImplemented`. */
    data class Reply(val kind: String, val value: Any? = null, val message: String? = null)

    /** A call the app made to the Dart side. */
    data class DartCall(val channel: String, val method: String, val arguments: Any?, val reply: MethodChannel.Result?)

    val app: Application get() = RuntimeEnvironment.getApplication()
    val dartCalls = mutableListOf<DartCall>()

    /** How the Dart side answers the app's calls; by default as when no Dart handler exists. */
    var dartAnswer: (DartCall) -> Unit = { it.reply?.notImplemented() }

    @Before
    fun resetHost() {
        Security.addProvider(AndroidKeyStoreProvider())
        AndroidKeyStoreProvider.reset()
        RustVaultKeyHandoff.INSTANCE.clear()
        EngineCache.getInstance().put("daldaro.main", null)
        LocalNetworks.callbackRegistered = false
        ChannelRegistrar.wifiLockHolder = null
    }

    /** Launches MainActivity, which starts the main engine and joins every channel. */
    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { listen() }

    val messenger: DartMessenger
        get() = EngineCache.getInstance().get("daldaro.main").dartExecutor.binaryMessenger as DartMessenger

    /** Records the app's calls to the Dart side of the main engine. */
    fun listen() {
        messenger.setDartSide { channel, method, arguments, reply ->
            DartCall(channel, method, arguments, reply).also { dartCalls += it; dartAnswer(it) }
        }
    }

    /** Sends a call as the Dart side would and returns the reply once the main looper is idle. */
    fun call(channel: String, method: String, arguments: Any? = null): Reply? = send(channel, method, arguments)()

    /** Sends a call whose reply may come later; the returned function reads it. */
    fun send(channel: String, method: String, arguments: Any? = null): () -> Reply? {
        var reply: Reply? = null
        messenger.dispatch(channel, method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = Reply("success", result) }
            override fun error(code: String, message: String?, details: Any?) { reply = Reply("error", code, message) }
            override fun notImplemented() { reply = Reply("notImplemented") }
        })
        idle()
        return { reply }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

package app.platform

import android.content.Context
import engine.CachedEngine
import engine.DartExecutor
import engine.EngineCache
import engine.FlutterLoader

import io.flutter.plugin.common.MethodChannel

/**
 * Invokes [method] on [channel] of the cached main engine, reporting a String result (or null)
 * to the callback. Returns false when that engine isn't running.
 */
object MainEngineChannel {
    /** The main engine, started and cached first when it isn't running yet, as the tile does. */
    fun mainEngine(context: Context): CachedEngine {
        val cache = EngineCache.getInstance()
        cache.get("daldaro.main")?.let { return it }
        val appContext = context.applicationContext
        FlutterLoader.startInitialization(appContext)
        val engine = CachedEngine(appContext)
        cache.put("daldaro.main", engine)
        ChannelRegistrar.registerChannels(appContext, engine)
        engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault(), null)
        return engine
    }

    fun invokeOnMainEngine(
        channel: String, method: String, arguments: Any?, callback: (String?) -> Unit
    ): Boolean {
        // The engine is looked up twice; if the second lookup is null, the result is false.
        val executor = EngineCache.getInstance().get("daldaro.main")?.dartExecutor
        if (executor != null && executor.isExecutingDart) {
            val engine = EngineCache.getInstance().get("daldaro.main")
            if (engine != null) {
                MethodChannel(engine.dartExecutor.binaryMessenger, channel).invokeMethod(
                    method, arguments, MethodResultAdapter(callback)
                )
                // True means the call was sent, not that it succeeded.
                return true
            }
        }
        return false
    }
}

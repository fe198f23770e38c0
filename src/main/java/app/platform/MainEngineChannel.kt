package app.platform

import engine.EngineCache

import io.flutter.plugin.common.MethodChannel

/**
 * Invokes [method] on [channel] of the cached main engine, reporting a String result (or null)
 * to the callback. Returns false when that engine isn't running.
 */
object MainEngineChannel {
    fun invokeOnMainEngine(
        channel: String, method: String, arguments: Any?, callback: (String?) -> Unit
    ): Boolean {
        // The engine is looked up twice; if the second lookup is null, the result is false.
        val executor = EngineCache.getInstance().get("daldaro.main")?.executor
        if (executor != null && executor.running) {
            val engine = EngineCache.getInstance().get("daldaro.main")
            if (engine != null) {
                MethodChannel(engine.executor.messenger, channel).invokeMethod(
                    method, arguments, MethodResultAdapter(callback)
                )
                // True means the call was sent, not that it succeeded.
                return true
            }
        }
        return false
    }
}

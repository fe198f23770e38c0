package app.tasks2

import app.platform.MethodCallRunnable
import io.flutter.plugin.common.MethodChannel

/** Sends an event map to the Dart side of [channel]; posted by EventDispatcher (kind 17). */
class TaskRunnable(channel: MethodChannel, method: String, arguments: Map<String, Any?>, kind: Int) :
    Runnable by MethodCallRunnable(channel, method, arguments, kind)

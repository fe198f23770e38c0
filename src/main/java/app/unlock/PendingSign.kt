package app.unlock

import io.flutter.plugin.common.MethodChannel

/** An approve call waiting for the nearby check and the biometric prompt. */
class PendingSign(val token: String, val data: ByteArray, val result: MethodChannel.Result)

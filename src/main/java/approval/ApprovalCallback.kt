package approval

import app.daldaro.device.DeviceKeys
import io.flutter.plugin.common.a_2

/** Settles a parked coding sign request (kind 5, the only kind). */
class ApprovalCallback(
    val kind: Int,
    val result: a_2,
    val payload: ByteArray,
    val keyId: String
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (!ok) {
            result.b("cancelled", "Approval ended", null)
            return
        }
        // The prompt just opened the key's window, so signing now succeeds.
        try {
            result.c(DeviceKeys.sign(keyId, payload))
        } catch (e: Exception) {
            result.b("unavailable", e.message, null)
        }
    }
}

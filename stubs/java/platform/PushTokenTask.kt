// Stand-in for the analytics SDK's push-token registration (outside library; members called only).
package platform

import config.SdkOptions

class PushTokenTask(val registrar: Any)

class PushTokenCallback(kind: Int, task: PushTokenTask)

class FirebaseTokenRegistrar(val messagingClassName: String) {
    val config = SdkOptions()

    fun register(callback: PushTokenCallback) {
    }
}

// Stand-in for the analytics SDK's push client and identity token (outside library; members called only).
package push

import config.SdkOptions

class IdentityToken(token: String, first: String?, second: String?)

class PushClient {
    var isClosed = false
    val config = SdkOptions()
    var identityToken: IdentityToken? = null
}

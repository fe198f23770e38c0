// Stand-in for the HTTP client's address (outside library; members called only).
package o4

import java.net.ProxySelector
import java.net.URI

class a_2(@JvmField val h_2: Url, @JvmField val g: ProxySelector) {
    class Url(private val uri: URI) {
        fun f(): URI = uri
    }
}

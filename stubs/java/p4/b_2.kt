// Stand-in for the HTTP client's list utilities (outside library; members called only).
package p4

import java.net.Proxy
import java.util.Collections

object b_2 {
    fun i(items: Array<Proxy>): List<*> = Collections.unmodifiableList(items.toList())

    fun u(items: List<Proxy>): List<*> = Collections.unmodifiableList(ArrayList(items))
}

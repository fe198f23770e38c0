// Stand-in for the analytics SDK's id generator (outside library; members called only).
package d3

import java.util.UUID

object a_2 {
    fun a(): String = UUID.randomUUID().toString()
}

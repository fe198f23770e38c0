// Stand-in for the analytics SDK's notification (outside library; members called only).
package x

class Notification2 {
    val payload: Any? = null
}

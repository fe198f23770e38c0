// Stand-in for a library's pending flag (outside library; members called only).
package flags

class PendingFlag {
    @JvmField var pending: Boolean = false
}

// Stand-in for a library's closable owner (outside library; members called only).
package owners

class ClosableOwner {
    fun release() {
    }
}

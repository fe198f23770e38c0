// Stand-ins for a library's closable resources (outside library; members called only).
package resources

class ClosableResource {
    fun close() {
    }
}

class CountingCloseable {
    @JvmField var closeRequested: Boolean = false

    fun drain() {
    }
}

class ResourceEntry {
    fun release() {
    }
}

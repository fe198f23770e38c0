// Stand-ins for the camera library's session owner and its registry entries (outside library; members called only).
package camera2

class SessionOwner(@JvmField val registry: Registry) {
    class Registry {
        fun unregister(entry: SessionEntry) {}
    }
}

class SessionEntry

// Stand-in for a library's entry holder (outside library; members called only).
package app.capture

class EntryHolderB {
    @JvmField val entries: Map<*, *>? = null
}

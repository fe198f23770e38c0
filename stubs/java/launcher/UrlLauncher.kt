// Stand-in for a library's entry holder (outside library; members called only).
package launcher

class UrlLauncher {
    @JvmField val entries: Map<*, *>? = null
}

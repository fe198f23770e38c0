// Stand-in for a library's font prefetcher (outside library; members called only; prefetch is a no-op).
package fonts

class FontPrefetcher {
    @JvmField val host = Host()

    class Host {
        @JvmField val fontManager = FontManager()
    }

    class FontManager {
        fun prefetchDefaultFontManager() {
        }
    }
}

// Stand-in for a library's foreground tracker (outside library; members called only).
package tracking

class ForegroundTracker {
    fun update() {
    }
}

// Stand-in for the camera library's work handle (outside library; members called only).
package work

class WorkHandle {
    fun addCompletionListener(listener: (Throwable?) -> Any?) {}
}

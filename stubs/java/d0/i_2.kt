// Stand-in for the camera library's future completer (outside library; members called only).
package d0

class i_2 {
    fun a(value: Any?) {}
}

// Stand-in for the camera library's consumer (outside library; members called only).
package q0

class a_2 {
    fun accept(value: Any?) {}
}

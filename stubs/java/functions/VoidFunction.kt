// Stand-in for the camera library's function type (outside library; members called only).
package functions

interface VoidFunction {
    fun invoke(input: Any?): Any?
}

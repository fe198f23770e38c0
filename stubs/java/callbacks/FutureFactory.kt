// Stand-in for the camera library's future factory (outside library; members called only).
package callbacks

interface FutureFactory {
    fun invoke(input: Any?): Any?
}

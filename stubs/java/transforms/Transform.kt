// Stand-in for the camera library's value transform (outside library; members called only).
package transforms

interface Transform {
    fun transform(input: Any?): Any?
}

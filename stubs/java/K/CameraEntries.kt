// Stand-ins for the camera library's minified factory and stream entry (outside library; members called only).
package K

class f_2(@JvmField val a: Any?)

class StreamEntry(@JvmField val useCase: UseCase) {
    fun interface UseCase {
        fun id(): Long
    }
}

// Stand-in for the camera library's executor supplier (outside library; members called only).
package executors

fun interface ExecutorSupplier {
    fun invoke(): Any
}

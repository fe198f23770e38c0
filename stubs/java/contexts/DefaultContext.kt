// Stand-in for the coroutine library's default context (outside library; members called only).
package contexts

object DefaultContext {
    val instance: Any = Any()
}

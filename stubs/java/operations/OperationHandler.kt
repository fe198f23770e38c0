// Stand-in for a library's operation handler (outside library; members called only).
package operations

class OperationHandler {
    fun perform(argument: Any?) {
    }
}

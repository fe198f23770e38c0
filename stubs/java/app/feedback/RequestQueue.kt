// Stand-ins for a library's request queue and retryable task (outside library; members called only).
package app.feedback

class RequestQueue {
    @JvmField val lock = Any()
    @JvmField var activeRequest: Any? = null
    @JvmField var pendingRequest: Any? = null

    fun submit(request: Any) {
    }
}

class RetryableTask {
    fun retry() {
    }
}

package app.capture

/** Receives the status a camera session ends with (e.g. "closed", "camera_taken"). */
fun interface DispatchFunction {
    fun invoke(status: String)
}

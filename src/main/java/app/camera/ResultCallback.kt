package app.camera

/** Receives the preview geometry whenever the camera (and so its orientation or facing) changes. */
fun interface ResultCallback {
    fun dispatch(width: Int, height: Int, rotation: Int, mirrored: Boolean)
}

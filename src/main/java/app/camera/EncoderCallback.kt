package app.camera

import android.media.MediaCodec
import android.media.MediaFormat
import app.daldaro.client.camera.CameraFrameSink

/** Hands each encoded H.264 buffer to the frame sink and applies the control word it answers. */
class EncoderCallback(val kind: Int, val target: Any?) : MediaCodec.Callback() {
    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {}

    override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
        val controller = target as CameraController
        val bytes = ByteArray(info.size)
        runCatching {
            codec.getOutputBuffer(index)?.let { buffer ->
                buffer.position(info.offset)
                buffer.get(bytes)
            }
        }
        // The buffer goes back first: a close word releases the encoder.
        runCatching { codec.releaseOutputBuffer(index, false) }
        val control = CameraFrameSink.INSTANCE.push(
            controller.sessionId,
            bytes,
            (System.currentTimeMillis() and 0x7fffffffL).toInt(),
            info.presentationTimeUs * 1000L,
            info.flags,
        )
        CameraController.handleControl(controller, control)
    }

    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        (target as CameraController).reportError("camera_unavailable")
    }

    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {}
}

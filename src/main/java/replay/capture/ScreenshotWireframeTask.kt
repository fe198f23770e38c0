/*
 * Decodes a screenshot from raw bytes and re-encodes it as base64 JPEG data at the given quality.
 * It places the result in one screenshot wireframe inside a full snapshot event, which is then
 * sent to capture. Width and height fall back to the decoded bitmap's own size.
 */
package replay.capture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.brimelio.internal.replay.RRFullSnapshotEvent
import com.brimelio.internal.replay.RRStyle
import com.brimelio.internal.replay.RRWireframe
import com.brimelio.internal.replay.capture
import util.BitmapCompressor

class ScreenshotWireframeTask(
    private val replay : ReplayRecorder,
    private val imageBytes: ByteArray,
    private val wireframeId: Int,
    private val x: Int,
    private val y: Int,
    private val timestamp: Long,
    private val width: Int?,
    private val height: Int?,
    private val quality: Int,
) : () -> Unit {
    override fun invoke() {
        // Bytes that cannot be decoded make this throw IllegalArgumentException before any event
        // is built or captured.
        val bitmap = requireNotNull(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size))

        // The bitmap is recycled before the event is captured, whether building it succeeded or not.
        val fullSnapshot =
            try {
                // A null width or height uses the decoded size, so a 1080x2400 image with no width
                // given gets a width of 1080.
                val w = width ?: bitmap.width
                val h = height ?: bitmap.height
                val base64Data = BitmapCompressor.compress(bitmap, Bitmap.CompressFormat.JPEG, quality)

                RRFullSnapshotEvent(
                    listOf(
                        RRWireframe(
                            id = wireframeId,
                            x = x,
                            y = y,
                            width = w,
                            height = h,
                            type = "screenshot",
                            base64 = base64Data,
                            style = RRStyle(),
                        ),
                    ),
                    0,
                    0,
                    timestamp,
                )
            } finally {
                bitmap.recycle()
            }

        // If compression throws, this line is never reached, so no snapshot is captured for that
        // screenshot.
        listOf(fullSnapshot).capture()
    }
}

/*
 * Implements one androidx Consumer whose action is chosen by kind, with target and extra captured
 * and value being the accepted item. Kind 0 releases a Surface and its SurfaceTexture once a
 * SurfaceRequest result arrives. Kinds 1 and 2 close a processor output and detach its surface
 * from the GL renderer. Any other kind tells a device layout listener about a configuration
 * change.
 */
package camera.calculation

import android.app.Activity
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceRequest
import androidx.core.util.Consumer
import camera.opengl.GlChecks
import camera.processing.ProcessorOutput
import camera.processing.SingleSurfaceProcessor
import camera.processing.concurrent.DualProcessor
import device.DeviceHolder

class MultiActionConsumer(
    val target: Any?,
    val kind: Int,
    val extra: Any?
) : Consumer<Any?> {
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val surface = target as Surface
                val surfaceTexture = extra as SurfaceTexture
                // Both the Surface and the SurfaceTexture behind it are released whatever the
                // request result was.
                val res = value as SurfaceRequest.Result?
                surface.release()
                surfaceTexture.release()
            }
            1 -> {
                val processor = target as SingleSurfaceProcessor
                val output = extra as ProcessorOutput
                val finalResult = value as SurfaceOutput.Event?
                output.close()
                // remove returns null if this output was already removed, so a repeated close
                // skips the renderer; otherwise the surface is detached only after both GL checks
                // pass.
                val surface = processor.outputSurfaces.remove(output)
                if (surface != null) {
                    val node = processor.renderer
                    GlChecks.checkInitialized(node.initialized, true)
                    GlChecks.checkGlThread(node.glThread)
                    node.removeOutputSurface(surface, true)
                }
            }
            2 -> {
                // Same teardown as kind 1, applied to a dual processor.
                val processor = target as DualProcessor
                val output = extra as ProcessorOutput
                val finalResult = value as SurfaceOutput.Event?
                output.close()
                val surface = processor.outputSurfaces.remove(output)
                if (surface != null) {
                    val node = processor.renderer
                    GlChecks.checkInitialized(node.initialized, true)
                    GlChecks.checkGlThread(node.glThread)
                    node.removeOutputSurface(surface, true)
                }
            }
            else -> {
                val holder = target as DeviceHolder
                val activity = extra as Activity
                val newConfig = value as Configuration?
                val listener = holder.listener
                // Without a listener nothing happens; otherwise layout info is recomputed from the
                // activity on each configuration change.
                if (listener != null) {
                    listener.onLayoutChanged(activity, holder.layoutInfo(activity))
                }
            }
        }
    }
}

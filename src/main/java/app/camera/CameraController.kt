/*
 * Runs Camera2 capture into a hardware H.264 encoder, keeping a repeating record request aimed at
 * the encoder's input surface and, when set, a preview surface. Setup needs an order:
 * chooseOutputSize reads sensor orientation and picks a size, then configureEncoder creates
 * inputSurface, and only then can createCaptureSession succeed. Camera, session and codec
 * callbacks in this file are handed `handler`, so they run on the dedicated cameraThread. The
 * companion's handleControl changes bitrate, key frames and facing while streaming, and retryOpen
 * handles a lost or busy camera within a 6 s window. reportError tears everything down once via
 * release and reports a status string through eventCallback, after which `released` blocks reuse.
 */
package app.camera

import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.PowerManager
import android.os.SystemClock
import android.util.Range
import android.util.Size
import android.view.Surface
import app.capture.DispatchFunction
import app.feedback.OrientationListener
import app.frames.FrameQueue
import app.tasks.ReleaseTask
import app.daldaro.client.camera.CameraFrameSink
import kotlin.math.min

/**
 * Camera2 capture feeding a hardware H.264 encoder through the encoder's input
 * surface, with an optional preview surface as a second capture target.
 */
class CameraController(
    val context: Context,
    val sessionId: Long,
    initialFacing: Int,
    val eventCallback: DispatchFunction,
) {
    companion object {
        private const val DEFAULT_WIDTH = 1280
        private const val DEFAULT_HEIGHT = 720

        /**
         * Applies a control word: a negative value closes the camera, bit 62 requests a
         * key frame, the low 32 bits carry the target bitrate and bits 32-33 the facing.
         */
        @JvmStatic
        fun handleControl(controller: CameraController, control: Long) {
            // Only touches the frame sink; the value is not used.
            CameraFrameSink.INSTANCE
            // A negative word has bit 63 set and wins over every other field; reportError releases
            // the controller, so nothing else in the word is applied.
            if (control < 0L) {
                controller.reportError("closed")
                return
            }
            // Passes force = false, so requestKeyFrame's one-second limit applies and repeated
            // words within a second yield at most one request.
            if ((control and 0x4000000000000000L) != 0L) {
                controller.requestKeyFrame(false)
            }
            // Bitrate is never set below 500 kbit/s nor above the configured cap.
            val requestedRate = (control and 0xffffffffL).toInt()
            // Example: a low word of 300000 becomes 500000; 2000000 with maxBitrate 1500000
            // becomes 1500000. A low word of 2^31 or more turns negative in toInt and so also
            // lands on 500000.
            val rate = min(if (requestedRate < 500_000) 500_000 else requestedRate, controller.maxBitrate)
            // A word repeating the current rate skips setParameters entirely.
            if (rate != controller.bitrate) {
                val result = runCatching {
                    controller.encoder?.setParameters(
                        Bundle().apply { putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, rate) }
                    )
                }
                // With no encoder the safe call skips setParameters and still succeeds, so bitrate
                // is updated even though no codec received it.
                if (result.isSuccess) controller.bitrate = rate
            }
            CameraFrameSink.INSTANCE
            // Bits 32-33 give 0 to 3; only 1 (front) and 2 (back) trigger a switch, so 0 and 3
            // leave the camera as it is.
            val requestedFacing = ((control ushr 32) and 0x3L).toInt()
            if ((requestedFacing == 1 || requestedFacing == 2) &&
                requestedFacing != controller.facing && !controller.released
            ) {
                // When no camera has the wanted lens facing, nothing changes, not even facing.
                controller.findCameraIdByFacing(requestedFacing)?.let { targetId ->
                    controller.facing = requestedFacing
                    // The torch does not carry over to the other camera.
                    controller.flashEnabled = false

                    // Close the session first, then the device, then open the new camera.
                    runCatching { controller.captureSession?.close() }
                    controller.captureSession = null
                    runCatching { controller.cameraDevice?.close() }
                    controller.cameraDevice = null
                    // Keeps the previous orientation when the new camera does not report one.
                    controller.sensorOrientation = controller.cameraManager.getCameraCharacteristics(targetId)
                        .get(CameraCharacteristics.SENSOR_ORIENTATION) ?: controller.sensorOrientation
                    // The listener learns the new orientation and facing before the new device
                    // opens.
                    controller.notifyFrameListener()
                    // The encoder and inputSurface are kept, so once the relay sees the new device
                    // open, its session reuses the same encoder target and the stream continues
                    // across the switch.
                    controller.cameraId = targetId
                    controller.cameraManager.openCamera(
                        targetId,
                        CameraStateRelay(controller),
                        controller.handler,
                    )
                }
            }
        }

        /** Camera lost or busy: closes it and waits for it to become available again. */
        @JvmStatic
        fun retryOpen(controller: CameraController) {
            val handler = controller.handler
            runCatching { controller.captureSession?.close() }
            controller.captureSession = null
            runCatching { controller.cameraDevice?.close() }
            controller.cameraDevice = null
            // The retry window runs from the first failure, not the last retry.
            val now = SystemClock.elapsedRealtime()
            // Zero means no failure recorded yet, so the first failure starts the window.
            if (controller.firstFailureTimeMs == 0L) controller.firstFailureTimeMs = now
            // Example: failures at 0 s and 4 s both retry; one at 6 s or later reports
            // camera_taken.
            if (now - controller.firstFailureTimeMs >= 6000L) {
                controller.reportError("camera_taken")
                return
            }
            // Set before registering, so release, which reportError runs on failure too, always
            // tries to unregister.
            controller.availabilityRegistered = true
            runCatching {
                controller.cameraManager.registerAvailabilityCallback(controller.availabilityListener, handler)
            }.onFailure {
                controller.reportError("camera_taken")
                return
            }
            // The task is posted on cameraThread; quitSafely in release drops it if it is not yet
            // due.
            handler.postDelayed(CameraTask(controller, 2), 6000L)
        }

        /**
         * H.264 format for the encoder's input surface. With [lowLatency] it also asks for
         * (constrained) Baseline profile, realtime priority, no B-frames and low latency
         * where the platform supports those keys.
         */
        @JvmStatic
        fun createEncoderFormat(size: Size, lowLatency: Boolean): MediaFormat {
            return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.width, size.height).apply {
                setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
                )
                // Same 4 Mbit/s as the bitrate field's start value, so handleControl compares
                // against what the codec was configured with.
                setInteger(MediaFormat.KEY_BIT_RATE, 4000000)
                setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                // A key frame every 2 seconds at the nominal 30 fps; requestKeyFrame can add more.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2)
                // The value is in microseconds: 100000 is 100 ms, after which the encoder repeats
                // the last frame if the camera delivers none, keeping output flowing.
                setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 100000L)
                if (lowLatency) {
                    setInteger(
                        MediaFormat.KEY_PROFILE,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            // The Constrained Baseline constant exists from API 27; older devices
                            // get plain Baseline.
                            MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline
                        } else {
                            MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
                        },
                    )
                    // Level 3.2 covers 1280x720 at 30 fps, the largest size chooseOutputSize can
                    // return.
                    setInteger(
                        MediaFormat.KEY_LEVEL,
                        MediaCodecInfo.CodecProfileLevel.AVCLevel32,
                    )
                    // 0 = realtime priority.
                    setInteger(MediaFormat.KEY_PRIORITY, 0)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // MAX_B_FRAMES needs API 29; 0 keeps frames in output order.
                        setInteger(MediaFormat.KEY_MAX_B_FRAMES, 0)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // KEY_LATENCY needs API 30; 1 asks the codec to hold at most one frame.
                        setInteger(MediaFormat.KEY_LATENCY, 1)
                    }
                }
            }
        }
    }

    var orientationListener: OrientationListener? = null
    var thermalListener: ThermalListener? = null
    var encoder: MediaCodec? = null
    var inputSurface: Surface? = null
    var cameraDevice: CameraDevice? = null
    var captureSession: CameraCaptureSession? = null
    var retryCount = 0

    // Torch state; cleared when switching cameras.
    var flashEnabled = false
    /**
     * Cleared by startRepeatingRequest when a request with the preview target fails.
     */
    var previewSurface: Surface? = null
    var previewSize: Size? = null
    var frameListener: ResultCallback? = null
    /**
     * Lowers the wanted upper fps bound from 30 to 15 in chooseFpsRange.
     */
    var lowFrameRate = false
    /**
     * elapsedRealtime of the last accepted key frame request; starting at 0 lets the first request
     * through.
     */
    var lastSyncTimeMs = 0L
    /**
     * Volatile so a release on one thread is seen by callbacks running on cameraThread.
     */
    @Volatile var released = false
    var cameraId: String? = null
    var availabilityRegistered = false
    var firstFailureTimeMs = 0L
    /**
     * Started at construction and stopped with quitSafely in release, so the controller cannot be
     * reused afterwards.
     */
    val cameraThread = HandlerThread("daldaro-camera").apply { start() }
    val handler = Handler(cameraThread.looper)
    val cameraManager =
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    var facing = initialFacing
    /**
     * Used until a camera's characteristics are read.
     */
    var sensorOrientation = 90
    val frameQueue = FrameQueue()
    var bitrate = 4000000
    /**
     * Int.MAX_VALUE means no cap on the bitrate.
     */
    var maxBitrate = Int.MAX_VALUE
    val availabilityListener = CameraAvailabilityCallback(0, this)
    /**
     * release removes any pending post of this task from handler.
     */
    val timeoutTask = ReleaseTask(14, this)

    // Facing 1 is the front camera, anything else the back camera.
    fun findCameraIdByFacing(facing: Int): String? {
        // Any value other than 1, including 0 and 3, selects the back camera.
        val wanted = if (facing == 1) {
            CameraMetadata.LENS_FACING_FRONT
        } else {
            CameraMetadata.LENS_FACING_BACK
        }
        // The first match in cameraIdList order wins; null when no camera has that facing.
        return cameraManager.cameraIdList.firstOrNull { id ->
            cameraManager.getCameraCharacteristics(id)
                .get(CameraCharacteristics.LENS_FACING) == wanted
        }
    }

    fun createCaptureSession(camera: CameraDevice) {
        val input = inputSurface
        // The encoder must already be configured, since the session needs its input surface.
        if (input == null) {
            reportError("camera_unavailable")
            return
        }
        val preview = previewSurface
        // listOfNotNull drops a missing preview, so the session has one or two outputs.
        camera.createCaptureSession(
            listOfNotNull(input, preview),
            CaptureSessionCallback(this, preview, camera),
            handler,
        )
    }

    fun reportError(status: String) {
        // A second call does nothing, so only the first status is reported.
        if (released) return
        // Teardown happens before the callback, so the receiver sees an already released
        // controller.
        release()
        eventCallback.invoke(status)
    }

    fun chooseFpsRange(cameraId: String): Range<Int> {
        val ranges = cameraManager.getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            ?: emptyArray()
        val upper = if (lowFrameRate) 15 else 30
        // Example: with lowFrameRate false and ranges [7,30], [15,30], [30,30], this picks
        // [15,30]; without [15,30] it picks [7,30], the first with upper 30. If the key is
        // missing, the result is Range(15, 30).
        return ranges.firstOrNull { it.lower == 15 && it.upper == upper }
            ?: ranges.firstOrNull { it.upper == upper }
            ?: ranges.firstOrNull { it.upper == 30 }
            ?: Range(15, 30)
    }

    fun startRepeatingRequest() {
        // Returns quietly until the device, session and encoder surface all exist.
        val camera = cameraDevice ?: return
        val session = captureSession ?: return
        val input = inputSurface ?: return
        val preview = previewSurface
        val result = runCatching {
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            builder.addTarget(input)
            if (preview != null) {
                builder.addTarget(preview)
            }
            // Uses the device's own id rather than the cameraId field.
            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, chooseFpsRange(camera.id))
            // The torch is applied only for facing 2.
            if (flashEnabled && facing == 2) {
                builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH)
            }
            session.setRepeatingRequest(builder.build(), null, handler)
        }
        if (result.isFailure) {
            // Each failure rebuilds without preview once; with preview already null, a later
            // failure reports camera_unavailable.
            if (preview != null) {
                // Retry without the preview target.
                previewSurface = null
                runCatching { captureSession?.close() }
                captureSession = null
                // The rebuilt session targets only the encoder surface.
                createCaptureSession(camera)
            } else {
                reportError("camera_unavailable")
            }
        }
    }

    // Requests are rate limited to one per second unless forced.
    fun requestKeyFrame(force: Boolean) {
        val now = SystemClock.elapsedRealtime()
        // Example: unforced calls at 0.0 s, 0.4 s and 1.2 s; the first and third pass. A forced
        // call also resets lastSyncTimeMs, delaying the next unforced one.
        if (force || (now - lastSyncTimeMs) >= 1000L) {
            lastSyncTimeMs = now
            runCatching {
                encoder?.setParameters(Bundle().apply { putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0) })
            }
        }
    }

    // Idempotent: only the first call releases anything.
    fun release() {
        // The flag is set first, so a second call does nothing.
        if (released) return
        released = true
        // Each step sits in runCatching, so one failure does not skip the rest of the teardown.
        handler.removeCallbacks(timeoutTask)
        if (availabilityRegistered) {
            availabilityRegistered = false
            runCatching { cameraManager.unregisterAvailabilityCallback(availabilityListener) }
        }
        runCatching { orientationListener?.disable() }
        orientationListener = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thermalListener?.let { listener ->
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                runCatching { powerManager.removeThermalStatusListener(listener) }
                thermalListener = null
            }
        }

        // The session and device close before the codec stops, so capture stops writing into the
        // surface first; the surface is released after the codec.
        runCatching { captureSession?.close() }
        captureSession = null
        runCatching { cameraDevice?.close() }
        cameraDevice = null
        runCatching { encoder?.stop() }
        runCatching { encoder?.release() }
        encoder = null
        runCatching { inputSurface?.release() }
        inputSurface = null
        // Quit last, after all work that uses handler has been torn down.
        cameraThread.quitSafely()
    }

    /**
     * Picks the encoder size: 1280x720 if offered, else the widest 16:9 size within
     * 1280x720, else the largest size within 1280x720, else 1280x720.
     * Also reads the sensor orientation of [cameraId].
     */
    fun chooseOutputSize(cameraId: String): Size {
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)
        // Side effect: sets the orientation notifyFrameListener reports, defaulting to 90.
        sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
        val available = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(MediaCodec::class.java)
            ?: emptyArray()
        // An exact 1280x720 match returns at once.
        available.firstOrNull { it.width == DEFAULT_WIDTH && it.height == DEFAULT_HEIGHT }?.let { return it }
        val sameAspect = available.filter {
            it.width <= DEFAULT_WIDTH && it.height <= DEFAULT_HEIGHT &&
                it.width * 9 == it.height * 16
        }
        sameAspect.maxByOrNull { it.width }?.let { return it }

        // Fallback by area: with 640x480 and 800x600 only, 800x600 wins; with no reported sizes,
        // 1280x720.
        return available.filter { it.width <= DEFAULT_WIDTH && it.height <= DEFAULT_HEIGHT }
            .maxByOrNull { it.width * it.height }
            ?: Size(DEFAULT_WIDTH, DEFAULT_HEIGHT)
    }

    /**
     * Creates and starts the H.264 encoder, using CBR where supported. If the
     * low-latency format is rejected, the codec is reset and configured with the
     * plain format.
     */
    fun configureEncoder(size: Size) {
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        // A failed capability query counts as no CBR.
        val cbrSupported = runCatching {
            codec.codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                .encoderCapabilities
                .isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)
        }.getOrDefault(false)
        val callback = EncoderCallback(0, this)
        // Set before configure, so the codec runs in asynchronous mode with callbacks on
        // cameraThread.
        codec.setCallback(callback, handler)

        // True only when the low-latency format, with CBR where supported, was accepted.
        val configured = runCatching {
            val format = createEncoderFormat(size, lowLatency = true).apply {
                if (cbrSupported) {
                    setInteger(
                        MediaFormat.KEY_BITRATE_MODE,
                        MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR,
                    )
                }
            }
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }.isSuccess
        try {
            if (!configured) {
                // reset returns the codec to the uninitialized state so it can be configured again.
                // A failure of the plain configure propagates to the caller.
                codec.reset()
                codec.setCallback(EncoderCallback(0, this), handler)
                codec.configure(createEncoderFormat(size, lowLatency = false), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            }

            // Must come between configure and start; this is the surface createCaptureSession
            // needs.
            inputSurface = codec.createInputSurface()
            codec.start()
        } catch (e: Exception) {
            // The codec is not yet stored in encoder, so it is released here.
            codec.release()
            throw e
        }
        // Stored only after start succeeds, so a non-null encoder has been started.
        encoder = codec
    }

    fun notifyFrameListener() {
        // Does nothing until previewSize is set; the last argument is true for the front camera.
        val size = previewSize ?: return
        frameListener?.dispatch(size.width, size.height, sensorOrientation, facing == 1)
    }

    fun registerThermalListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val listener = ThermalListener(0, this)
            val result = runCatching {
                // Thermal events arrive on the main thread, not cameraThread.
                powerManager.addThermalStatusListener(context.mainExecutor, listener)
            }
            // Stored only when registration succeeded, so release removes only a listener that was
            // added.
            if (result.isSuccess) thermalListener = listener
        }
    }
}

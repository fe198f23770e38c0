/*
 * Drives the camera channel and the streaming service under Robolectric, using shadowed cameras
 * and a shadowed "video/avc" encoder. Tests add fake cameras, launch the activity and call the
 * channel, then build the service from the intent that call started, so the call must come before
 * runService. Once the service runs, its controller configures a capture session on its own camera
 * thread. settle polls for that session, and onCamera runs work on that thread and waits for it.
 * Status reports are read back from the recorded calls into Dart.
 */
package app.daldaro.client.camera

import android.Manifest
import android.app.NotificationManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import app.camera.CameraController
import app.daldaro.client.AppTest
import app.daldaro.device.NotificationHelper
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaCodec

class CameraTest : AppTest() {
    private val cam = "app.daldaro/camera"

    @Before
    fun resetCamera() {
        // Clears the preview surface shared through NotificationHelper, so a surface set by an
        // earlier test does not carry into this one.
        NotificationHelper.preview = null
        // Registers an encoder for "video/avc" with the shadow codec list; the callback ignores
        // whatever it is given.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(1024, 1024) { _, _ -> })
    }

    /**
     * Registers a camera with the shadow CameraManager under the given id. Only lens facing and
     * sensor orientation are set on its characteristics.
     */
    private fun addCamera(id: String, facing: Int, orientation: Int) {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing)
        shadowOf(chars).set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, chars)
    }

    /** Runs the service the last call started with the intent it was started with. */
    private fun runService(): ServiceController<CameraStreamService> {
        // nextStartedService takes the intent off the shadow's queue, so each started service is
        // run only once.
        val intent = shadowOf(app).nextStartedService
        // The service is created and then given its start intent with flags 0 and start id 1.
        return Robolectric.buildService(CameraStreamService::class.java, intent).create().startCommand(0, 1)
    }

    /** The running controller once its capture session is configured on the camera thread. */
    private fun streaming(service: CameraStreamService) = service.captureSession!!.also { settle(it) }

    /** Starts the back camera through the channel; the service once its session is configured. */
    private fun startBackCamera(): ServiceController<CameraStreamService> {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90)
        launch()
        assertEquals("success", call(cam, "start", mapOf("facing" to "back", "label" to "Desk"))!!.kind)
        // The session wait runs before the controller is returned, so callers can read the
        // session's fields at once.
        return runService().also { streaming(it.get()) }
    }

    private fun settle(c: CameraController) {
        // Polls up to 250 times, 20 ms apart, which is about five seconds in all. After the
        // session appears the loop keeps counting but sleeps no more.
        for (i in 0 until 250) if (c.captureSession == null) Thread.sleep(20)
        assertNotNull(c.captureSession)
    }

    /**
     * Runs block on the controller's handler thread and waits up to five seconds for it. It then
     * idles the main looper, so anything the block posted there, such as calls into Dart, has run
     * before the caller checks.
     */
    private fun onCamera(c: CameraController, block: () -> Unit) {
        val done = CountDownLatch(1)
        c.handler.post { block(); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        idle()
    }

    /**
     * The arguments of every cameraStatus call sent to Dart, in the order they were sent.
     */
    private fun statuses() = dartCalls.filter { it.method == "cameraStatus" }.map { it.arguments }

    @Test
    fun previewHandsOneProducerSurfaceAndOffReleasesIt() {
        // The first preview call replies with texture 1 and rotates false. A second call returns
        // an equal reply rather than making a new producer.
        val activity = launch().get()
        val first = call(cam, "preview")!!
        assertEquals(mapOf("texture" to 1L, "rotates" to false), first.value)
        // The producer's surface is also published on NotificationHelper.preview. previewOff
        // clears both that surface and the activity's producer.
        assertEquals(activity.previewProducer!!.surface, NotificationHelper.preview)
        assertEquals(1280, activity.previewProducer!!.width)
        assertEquals(first, call(cam, "preview"))
        assertEquals("success", call(cam, "previewOff")!!.kind)
        assertNull(NotificationHelper.preview)
        assertNull(activity.previewProducer)
    }

    @Test
    fun armAsksForCameraThenHoldsTheServiceForThirtySeconds() {
        // Camera permission is granted first; arm then replies success with no value and starts
        // the service with the ARM action and the label extra.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        launch()
        assertEquals(AppTest.Reply("success", null), call(cam, "arm", "Desk"))
        // peekNextStartedService leaves the intent queued, so runService can still take and run
        // it.
        val intent = shadowOf(app).peekNextStartedService()
        assertEquals("app.daldaro.client.camera.ARM", intent.action)
        assertEquals("Desk", intent.getStringExtra("label"))
        val service = runService().get()
        // The armed service is expected to run in the foreground under notification id 3081.
        assertEquals(3081, shadowOf(service).lastForegroundNotificationId)
        // idleFor advances the main looper clock. After 29 seconds the service is still running,
        // and one more second reaches the thirty-second stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertFalse(shadowOf(service).isStoppedBySelf)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun startOpensTheCameraIntoTheEncoderWithASinkSession() {
        val service = startBackCamera().get()
        val c = service.captureSession!!
        assertEquals("0", c.cameraDevice!!.id)
        assertNotNull(c.encoder)
        // A started session is expected to have a positive sessionId, to send no status, and to
        // leave the service running.
        assertTrue(c.sessionId > 0)
        assertFalse(c.released)
        assertEquals(emptyList<Any?>(), statuses())
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun failuresReportTheStatusToDartAndStopTheService() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90)
        launch()
        // No front camera is registered, so this start ends with the service stopping itself once
        // the main looper idles. The status list checked below holds only two entries, so this
        // failure sends no cameraStatus.
        call(cam, "start", mapOf("facing" to "front", "label" to "Desk"))
        val noFront = runService().get()
        idle()
        assertTrue(shadowOf(noFront).isStoppedBySelf)
        call(cam, "start", mapOf("facing" to "back", "label" to "Desk"))
        val service = runService().get()
        val c = streaming(service)
        // Long.MIN_VALUE or (1L shl 62) sets only the top two bits of the control word. Handled on
        // the camera thread, it gives camera_unavailable and then closed, releases the controller,
        // and stops the service.
        onCamera(c) { CameraController.handleControl(c, Long.MIN_VALUE or (1L shl 62)) }
        assertEquals(listOf("camera_unavailable", "closed"), statuses())
        assertTrue(c.released)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun lostCameraGivesUpAsTakenAfterTheSixSecondWindow() {
        val service = startBackCamera().get()
        val c = service.captureSession!!
        // Disconnects the camera that the controller has open.
        shadowOf(app.getSystemService(CameraManager::class.java)).triggerDisconnect()
        // An empty block on the camera thread lets the disconnect callback run before the looper
        // clock is advanced.
        onCamera(c) {}
        // Five seconds on the camera looper still leave no status. The sixth second reaches the
        // give-up, which reports camera_taken.
        shadowOf(c.handler.looper).idleFor(Duration.ofSeconds(5))
        onCamera(c) {}
        assertEquals(emptyList<Any?>(), statuses())
        shadowOf(c.handler.looper).idleFor(Duration.ofSeconds(1))
        // The give-up runs on the camera thread, which then stops: wait for its status on main.
        for (i in 0 until 100) if (statuses().isEmpty()) Thread.sleep(20).also { idle() }
        assertEquals(listOf("camera_taken"), statuses())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun torchReachesTheRunningSessionAndStopStopsTheService() {
        val controller = startBackCamera()
        val c = controller.get().captureSession!!
        assertEquals("success", call(cam, "torch", true)!!.kind)
        // The torch call starts the service again with a TORCH action. Delivering that intent to
        // the running controller with start id 2 turns the flash on.
        val torch = shadowOf(app).nextStartedService
        assertEquals("app.daldaro.client.camera.TORCH", torch.action)
        controller.withIntent(torch).startCommand(0, 2)
        assertTrue(c.flashEnabled)
        assertEquals("success", call(cam, "stop")!!.kind)
        // stop appears as a stopService request naming the service class.
        assertEquals(CameraStreamService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun consentIsPostedAs3080AndCancelled() {
        launch()
        assertEquals("success", call(cam, "promptConsent", "Desk")!!.kind)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Consent is posted as notification 3080 on the daldaro.camera.request channel, titled
        // with the label. cancelConsent removes it.
        val n = nm.getNotification(3080)!!
        assertEquals("daldaro.camera.request", n.channelId)
        assertEquals("Desk", shadowOf(n).contentTitle)
        call(cam, "cancelConsent")
        assertNull(nm.getNotification(3080))
    }

    @Test
    fun switchingCameraByControlWordSendsTheNewGeometry() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90)
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270)
        launch()
        call(cam, "preview")
        call(cam, "start", mapOf("facing" to "back", "label" to "Desk"))
        val c = streaming(runService().get())
        // (1L shl 32) or 4000000L puts 1 in the upper 32 bits and 4000000 in the lower 32. After
        // it the controller reopens on camera "1", so settle waits for the new session.
        onCamera(c) { CameraController.handleControl(c, (1L shl 32) or 4000000L) }
        settle(c)
        assertEquals("1", c.cameraDevice!!.id)
        // Two geometry reports are expected, one per camera, both at 1280 by 720. The back
        // camera's comes first with rotation 90 and not mirrored; the front camera's follows with
        // rotation 270 and mirrored.
        val geometry = dartCalls.filter { it.method == "previewGeometry" }.map { it.arguments }
        assertEquals(
            listOf(
                mapOf("width" to 1280, "height" to 720, "rotation" to 90, "mirrored" to false),
                mapOf("width" to 1280, "height" to 720, "rotation" to 270, "mirrored" to true),
            ),
            geometry,
        )
    }
}

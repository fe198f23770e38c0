package app.daldaro.client.camera

import android.app.KeyguardManager
import android.content.Intent
import android.media.AudioManager
import app.daldaro.client.AppTest
import app.daldaro.bridge.ActionReceiver
import app.daldaro.client.SpeakerPlaybackService
import app.daldaro.client.mic.MicCaptureService
import app.daldaro.client.mirror.ScreenCaptureService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CaptureServicesTest : AppTest() {
    @Test
    fun micServiceWithNoPipelineStopsItself() {
        val service = Robolectric.buildService(MicCaptureService::class.java).create().startCommand(0, 1).get()
        assertEquals(3082, shadowOf(service).lastForegroundNotificationId)
        idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun screenBroadcastsReachTheSinkAndIdleServiceStops() {
        val service = Robolectric.buildService(ScreenCaptureService::class.java).create().startCommand(0, 1).get()
        // The native sink keeps the locked flag out of reach; the receiver's filter and a delivery
        // that runs ScreenFrameSink.setLocked without failing are what can be seen.
        val filter = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is ActionReceiver }.intentFilter
        val actions = listOf(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT)
        assertTrue(actions.all { filter.hasAction(it) })
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun speakerSendsStopWhenAudioBecomesNoisyWhileRunning() {
        val events = mutableListOf<Pair<String, Boolean>>()
        SpeakerPlaybackService.statusListener = { s, b -> events += s to b }
        val controller = Robolectric.buildService(SpeakerPlaybackService::class.java).create().startCommand(0, 1)
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        idle()
        controller.destroy()
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        idle()
        SpeakerPlaybackService.statusListener = null
        assertEquals(listOf("stop" to false), events)
    }
}

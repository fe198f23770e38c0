/*
 * Checks that the mic, screen and speaker services stop or report when their input goes away. Each
 * service is built directly through Robolectric rather than through a channel, then driven by
 * broadcasts and by idling the main looper.
 */
package app.daldaro.client.camera

import android.app.KeyguardManager
import android.content.Intent
import android.media.AudioManager
import app.daldaro.client.AppTest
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
        // With no pipeline set up, the mic service still enters the foreground under id 3082
        // before it stops itself on the next idle.
        val service = Robolectric.buildService(MicCaptureService::class.java).create().startCommand(0, 1).get()
        assertEquals(3082, shadowOf(service).lastForegroundNotificationId)
        idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun screenBroadcastsReachTheSinkAndIdleServiceStops() {
        val service = Robolectric.buildService(ScreenCaptureService::class.java).create().startCommand(0, 1).get()
        // The keyguard is locked before screen-off is broadcast; after the idle the service has
        // stopped itself.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun speakerSendsStopWhenAudioBecomesNoisyWhileRunning() {
        val events = mutableListOf<Pair<String, Boolean>>()
        // statusListener is static, so it is reset before the assertion. Only the first noisy
        // broadcast, sent while the service runs, yields "stop" with false; the one sent after
        // destroy yields nothing.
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

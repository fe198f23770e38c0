package app.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

import app.daldaro.client.SpeakerPlaybackService

/**
 * Sends a `stop` to the speaker playback listener when audio output is about to become noisy
 * (e.g. headphones unplugged).
 */
class AudioNoisyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or any other action is ignored.
        if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
            // With no listener set, the event is dropped.
            SpeakerPlaybackService.statusListener?.invoke("stop", false)
        }
    }
}

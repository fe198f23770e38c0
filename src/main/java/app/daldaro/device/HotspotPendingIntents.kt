package app.daldaro.device

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.Settings

object HotspotPendingIntents {
    // The request code comes from the peer, so each peer keeps its own approve intent.
    fun approve(context: Context, peer: String): PendingIntent = PendingIntent.getActivity(
        context, peer.hashCode(),
        Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    // startActivity throws when no activity handles the settings action, which reports false.
    fun openSettings(context: Context): Boolean = runCatching {
        context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess

    fun contentIntent(context: Context, peer: String?): PendingIntent = mainActivityIntent(context, 3092)
}

/*
 * Runs one of two deferred actions, chosen by which secondary constructor built it: a
 * Boolean-argument call on a MethodChannel, or the lock tile's click. The private kind (0 or 1)
 * picks the branch in run, and name and flag change meaning with it: method and argument, or peer
 * and unlock choice. The tile branch launches an activity and collapses the shade.
 */
package app.platform

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.service.quicksettings.Tile

import app.daldaro.client.MainActivity
import app.daldaro.client.R
import app.daldaro.client.lock.LockTileService
import app.daldaro.client.unlock.UnlockLaunchActivity

import io.flutter.plugin.common.MethodChannel

/**
 * Either invokes a method with a Boolean argument on a [MethodChannel], or performs the lock
 * tile's click: unlocking for a peer, or opening [MainActivity].
 */
class DeferredAction private constructor(
    private val kind: Int,
    private val target: Any,
    private val name: String,
    private val flag: Boolean,
) : Runnable {

    constructor(channel: MethodChannel, method: String, argument: Boolean) :
        this(0, channel, method, argument)

    /**
     * Argument order differs from the fields: unlock becomes flag and peer becomes name.
     */
    constructor(unlock: Boolean, service: LockTileService, peer: String) :
        this(1, service, peer, unlock)

    override fun run() {
        when (kind) {
            // A null result callback means any reply from the Dart side is ignored.
            0 -> (target as MethodChannel).invokeMethod(name, flag, null)

            else -> {
                val service = target as LockTileService
                if (flag) {
                    val tile: Tile? = service.qsTile
                    if (tile != null) {
                        // Tile.subtitle exists only from API 29; older devices skip the subtitle
                        // but still refresh the tile.
                        if (Build.VERSION.SDK_INT >= 29) {
                            tile.subtitle = service.getString(R.string.tile_unlocking)
                        }
                        tile.updateTile()
                    }
                    val intent = Intent(service, UnlockLaunchActivity::class.java)
                        .setData(Uri.parse("daldaro-unlock:$name")).putExtra("peer", name)
                    // Needed because the activity is started from a service context, not an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // From API 34 the PendingIntent overload of startActivityAndCollapse is used,
                    // and the PendingIntent must be immutable.
                    if (Build.VERSION.SDK_INT >= 34) {
                        service.startActivityAndCollapse(
                            PendingIntent.getActivity(
                                service, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )
                        )
                    } else {
                        service.startActivityAndCollapse(intent)
                    }
                } else {
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front
                    // instead of stacking a new one.
                    val intent = Intent(service, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (Build.VERSION.SDK_INT >= 34) {
                        service.startActivityAndCollapse(
                            PendingIntent.getActivity(
                                service, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )
                        )
                    } else {
                        service.startActivityAndCollapse(intent)
                    }
                }
            }
        }
    }
}

package app.daldaro.client.lock

import android.content.Context
import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import app.platform.DeferredAction
import lock.tile.TileStartRunnable

/** Quick Settings tile showing the peer's lock state; a tap locks, unlocks or opens the app. */
class LockTileService : TileService() {
    override fun onStartListening() {
        super.onStartListening()
        refreshTile()
    }

    override fun onClick() {
        val prefs = getSharedPreferences("daldaro.lock_tile", Context.MODE_PRIVATE)
        val peer = prefs.getString("peer", null)
        when {
            prefs.getBoolean("unlockOffered", false) && peer != null -> DeferredAction(true, this, peer).run()
            peer != null -> TileStartRunnable(this, 0).run()
            else -> DeferredAction(false, this, "").run()
        }
    }

    fun refreshTile() {
        val prefs = getSharedPreferences("daldaro.lock_tile", Context.MODE_PRIVATE)
        val tile = qsTile ?: return
        tile.state = when {
            prefs.getString("peer", null) == null -> Tile.STATE_UNAVAILABLE
            prefs.getBoolean("locked", false) -> Tile.STATE_ACTIVE
            else -> Tile.STATE_INACTIVE
        }
        prefs.getString("label", null)?.let { tile.label = it }
        if (Build.VERSION.SDK_INT >= 29) tile.subtitle = prefs.getString("status", null)
        tile.updateTile()
    }
}

package lock.tile

import android.content.ComponentName
import android.content.Context
import android.service.quicksettings.TileService
import app.daldaro.client.lock.LockTileService

/** Stores the lock tile's state and asks the system to refresh the tile. */
class LockTileState {
    companion object {
        /** A null argument keeps the stored value, so status-only updates keep the peer. */
        @JvmStatic
        fun update(
            context: Context,
            status: String?,
            label: String?,
            peer: String?,
            locked: Boolean?,
            unlockOffered: Boolean?,
            unlockReason: String?,
        ) {
            val edit = context.getSharedPreferences("daldaro.lock_tile", Context.MODE_PRIVATE).edit()
            status?.let { edit.putString("status", it) }
            label?.let { edit.putString("label", it) }
            peer?.let { edit.putString("peer", it) }
            locked?.let { edit.putBoolean("locked", it) }
            unlockOffered?.let { edit.putBoolean("unlockOffered", it) }
            unlockReason?.let { edit.putString("unlockReason", it) }
            edit.apply()
            TileService.requestListeningState(context, ComponentName(context, LockTileService::class.java))
        }
    }
}

/*
 * Receives the Dart side's answer to a lockFromTile call and turns it into tile state. A success,
 * or a failure that won't be retried, writes a status text through LockTileState.update and
 * refreshes the tile. A starting error or a missing handler instead posts the shared invoker on
 * the main thread one second later, while fewer than ten attempts have been made.
 */
package lock.tile

import android.os.Handler
import android.os.Looper

import app.daldaro.client.R
import app.daldaro.client.lock.LockTileService

import io.flutter.plugin.common.MethodChannel

import kotlin.jvm.internal.Ref

class LockResultHandler(@JvmField val tile: LockTileService, @JvmField val attempts: Ref.IntRef, @JvmField val retryAction: Ref.ObjectRef<*>) : MethodChannel.Result {
    override fun success(result: Any?) {
        val appContext = tile.getApplicationContext()
        // A result that isn't a String reaches update as null.
        LockTileState.update(appContext, result as? String, null, null, null, null, null)
        tile.refreshTile()
    }

    override fun error(code: String, message: String?, details: Any?) {
        // The engine may still be starting: retry a limited number of times
        if (code == "starting" && attempts.element < 10) {
            val handler = Handler(Looper.getMainLooper())
            // retryAction holds the invoker itself, set by TileStartRunnable before the first
            // call.
            val retry = retryAction.element as Function0<*>
            handler.postDelayed(RetryRunnable(retry, 2), 1000L)
        } else {
            val appContext = tile.getApplicationContext()
            // Other error codes, or starting once the limit is hit, show the Dart message, or the
            // generic failure string when that message is null.
            val msg = message ?: tile.getString(R.string.tile_lock_failed)
            LockTileState.update(appContext, msg, null, null, null, null, null)
            tile.refreshTile()
        }
    }

    override fun notImplemented() {
        // Unlike error, no code is checked here, so any missing handler is retried under the same
        // limit.
        if (attempts.element < 10) {
            val handler = Handler(Looper.getMainLooper())
            val retry = retryAction.element as Function0<*>
            handler.postDelayed(RetryRunnable(retry, 3), 1000L)
        } else {
            val appContext = tile.getApplicationContext()
            LockTileState.update(appContext, tile.getString(R.string.tile_no_answer), null, null, null, null, null)
            tile.refreshTile()
        }
    }
}

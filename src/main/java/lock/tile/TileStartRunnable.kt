package lock.tile

import android.os.Build

import app.daldaro.client.lock.LockTileService

import io.flutter.plugin.common.MethodChannel

import kotlin.jvm.internal.Ref

class TileStartRunnable(@JvmField val tile: LockTileService, @JvmField val kind: Int) : Runnable {
    override fun run() {
        // Kind 0 sends a lock request. Any other kind only refreshes the tile.
        when (kind) {
            0 -> requestLock()
            else -> {
                tile.refreshTile()
            }
        }
    }

    private fun requestLock() {
        val service = tile
        val context = service.applicationContext
        val cache = E1.e_2.b()
        // Starts and caches the main engine when it isn't running yet
        if (cache.a("daldaro.main") == null) {
            val appContext = context.applicationContext!!
            n1.c_2.e.n(appContext)
            val engine = o3.c_2(appContext)
            cache.c(engine)
            e1.k_2.a(appContext, engine)
            val entrypoint = p3.a_2.a()
            engine.c.a(entrypoint, null)
        }
        // The engine is read from the cache again. If it still isn't there, no request is made.
        val engine = E1.e_2.b().a("daldaro.main") ?: return
        val methodChannel = MethodChannel(engine.c.Y, "app.daldaro/lock")
        val qsTile = service.qsTile
        if (qsTile != null) {
            // Tile subtitles exist only from API 29.
            if (Build.VERSION.SDK_INT >= 29) {
                qsTile.subtitle = service.getString(2131755195)
            }
            qsTile.updateTile()
        }
        val attempts = Ref.IntRef()
        val objectRef = Ref.ObjectRef<Any?>()
        val ask = DeferredTaskInvoker(attempts, service, methodChannel, objectRef, 0)
        // The invoker refers to itself through objectRef so LockResultHandler can post it again on
        // retry. It must be set before the first invoke.
        objectRef.element = ask
        ask.invoke()
    }
}

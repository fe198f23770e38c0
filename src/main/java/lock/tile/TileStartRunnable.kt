/*
 * Does work for the lock tile service: kind 0 sends a lock request and any other kind only
 * refreshes the tile. requestLock makes sure a Flutter engine is cached under daldaro.main,
 * starting its Dart entrypoint if needed. It then opens the app.daldaro/lock channel and shows a
 * locking subtitle. The first attempt goes out through a kind-0 DeferredTaskInvoker, and
 * LockResultHandler drives any retries.
 */
package lock.tile

import android.os.Build

import app.platform.ChannelRegistrar
import app.daldaro.client.R
import app.daldaro.client.lock.LockTileService

import engine.CachedEngine
import engine.DartExecutor
import engine.EngineCache
import engine.FlutterLoader
import io.flutter.plugin.common.MethodChannel

import kotlin.jvm.internal.Ref

class TileStartRunnable(@JvmField val tile: LockTileService, @JvmField val kind: Int) : Runnable {
    override fun run() {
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
        val cache = EngineCache.getInstance()
        // Starts and caches the main engine when it isn't running yet
        if (cache.get("daldaro.main") == null) {
            val appContext = context.applicationContext!!
            FlutterLoader.startInitialization(appContext)
            val engine = CachedEngine(appContext)
            cache.put("daldaro.main", engine)
            ChannelRegistrar.registerChannels(appContext, engine)
            val entrypoint = DartExecutor.DartEntrypoint.createDefault()
            engine.dartExecutor.executeDartEntrypoint(entrypoint, null)
        }
        // The cache is read again so a freshly created engine is used. If it is still absent,
        // nothing is sent and the tile keeps its state.
        val engine = EngineCache.getInstance().get("daldaro.main") ?: return
        val methodChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "app.daldaro/lock")
        val qsTile = service.qsTile
        if (qsTile != null) {
            // Tile.setSubtitle exists only from API 29, so on older devices updateTile is called
            // without the text.
            if (Build.VERSION.SDK_INT >= 29) {
                qsTile.subtitle = service.getString(R.string.tile_locking)
            }
            qsTile.updateTile()
        }
        // A fresh counter starting at 0 is made for each request, so every lock request gets its
        // own ten attempts.
        val attempts = Ref.IntRef()
        val selfRef = Ref.ObjectRef<Any?>()
        val ask = DeferredTaskInvoker(attempts, service, methodChannel, selfRef, 0)
        // The invoker refers to itself through selfRef so LockResultHandler can post it again on
        // retry. It must be set before the first invoke.
        selfRef.element = ask
        ask.invoke()
    }
}

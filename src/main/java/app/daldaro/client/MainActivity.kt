package app.daldaro.client

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import app.daldaro.bluetooth.BluetoothBondManager
import app.daldaro.bridge.UrlLauncherPlugin
import app.daldaro.client.camera.CameraStreamService
import app.daldaro.device.NotificationHelper
import app.daldaro.hotspot.HotspotChannel
import app.feedback.PluginDispatcher
import app.platform.EventDispatcher
import app.platform.MainEngineChannel
import app.platform.PermissionsHandler
import auth.pending.CodingNotifier
import camera.calculation.DispatchLambda
import googlesignin.GoogleSignInPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry

/**
 * The launcher activity: joins the main engine and sets up the handlers that need an activity
 * (permissions, sign-in, hotspot, coding, Bluetooth bonding, camera, URL launcher).
 */
class MainActivity : Activity() {
    var previewProducer: TextureRegistry.SurfaceProducer? = null
    var permissionRequester: PermissionsHandler? = null
    var bondManager: BluetoothBondManager? = null
    private var urlLauncher: UrlLauncherPlugin? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = MainEngineChannel.mainEngine(this)
        val messenger = engine.dartExecutor.binaryMessenger
        permissionRequester = PermissionsHandler(this, messenger)
        GoogleSignInPlugin(this, messenger)
        HotspotChannel(this, messenger)
        // Replaces the activity-less coding handler that ChannelRegistrar set.
        CodingNotifier(this, this, messenger)
        val bluetooth = MethodChannel(messenger, "app.daldaro/bluetooth")
        val bonds = BluetoothBondManager(this, EventDispatcher(Handler(mainLooper), bluetooth, 0))
        bondManager = bonds
        bluetooth.setMethodCallHandler(PluginDispatcher(this, 9, bonds))
        val camera = MethodChannel(messenger, "app.daldaro/camera")
        camera.setMethodCallHandler(PluginDispatcher(this, 10, engine))
        NotificationHelper.previewListener = DispatchLambda(this, 5, camera)
        CameraStreamService.statusCallback = { camera.invokeMethod("cameraStatus", it, null) }
        urlLauncher = UrlLauncherPlugin().also {
            it.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(applicationContext, messenger))
            it.onAttachedToActivity(ActivityPluginBinding(this))
        }
    }

    override fun onDestroy() {
        urlLauncher?.onDetachedFromActivity()
        super.onDestroy()
    }

    /** The permission states that the camera channel reports. */
    fun currentStatus(): Any? =
        permissionRequester?.checkPermissions(listOf("notifications", "camera", "microphone", "bluetooth"))

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            3088 -> permissionRequester?.let { handler ->
                handler.pendingPermissionRequest?.let { (keys, callback) ->
                    handler.pendingPermissionRequest = null
                    callback(handler.checkPermissions(keys))
                }
            }
            3078 -> bondManager?.let { manager ->
                manager.pendingAddress?.let { address ->
                    if (checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                        manager.bondDevice(address)
                    } else {
                        manager.reportResult("failed", address)
                    }
                }
            }
        }
    }
}

/*
 * Runs a low-latency BLE scan for an advertiser whose service data under a fixed UUID equals the
 * expected bytes. A missing permission, disabled Bluetooth or a refused start reports an obstacle
 * straight to onResult. Otherwise the match callback and a delayed timeout task both feed one
 * ScanStopper, which posts to the main looper.
 */
package app.unlock

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import camera.calculation.DispatchLambda
import java.util.UUID
import kotlin.jvm.internal.Ref
import unlock.UnlockObstacle

object UnlockScanner {
    val SERVICE_UUID: UUID = UUID.fromString("11931dc2-eba4-448c-9b71-bd2ebedc887d")

    private const val SCAN_TIMEOUT_MS = 4_000L

    fun startScan(context: Context, expectedData: ByteArray, onResult: DispatchLambda) {
        // BLUETOOTH_SCAN is checked only from Android 12 (API S), where it is a runtime
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") !=
            PackageManager.PERMISSION_GRANTED
        ) {
            onResult(UnlockObstacle.BLUETOOTH_PERMISSION)
            return
        }
        // A missing manager, a missing adapter and a disabled adapter all end as null, which is
        // reported as BLUETOOTH_OFF.
        val scanner = context.getSystemService(BluetoothManager::class.java)
            ?.adapter
            ?.takeIf { it.isEnabled }
            ?.bluetoothLeScanner
        if (scanner == null) {
            onResult(UnlockObstacle.BLUETOOTH_OFF)
            return
        }

        val handler = Handler(Looper.getMainLooper())
        // The callback is built with the stopper, so the stopper receives the callback through
        // this reference, which is filled before startScan.
        val callbackRef = Ref.ObjectRef<ScanMatchCallback>()
        val stopper = ScanStopper(handler, Ref.BooleanRef(), onResult, scanner, callbackRef)

        callbackRef.element = ScanMatchCallback(expectedData, stopper)
        val filter = ScanFilter.Builder()
            .setServiceData(ParcelUuid(SERVICE_UUID), expectedData)
            .build()
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        try {
            scanner.startScan(listOf(filter), settings, callbackRef.element)
        } catch (_: SecurityException) {
            // No timeout is scheduled when the scan never started.
            onResult(UnlockObstacle.BLUETOOTH_PERMISSION)
            return
        }
        // Stop the scan once the timeout runs out.
        handler.postDelayed(io.sentry.android.core.h(19, stopper), SCAN_TIMEOUT_MS)
    }
}

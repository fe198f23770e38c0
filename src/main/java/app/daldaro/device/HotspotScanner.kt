/*
 * Starts or stops a low-power Bluetooth LE scan whose matches are delivered as broadcasts to
 * HotspotScanReceiver rather than to an in-process callback. toggleScan checks the platform level
 * and scan permission, resolves the scanner, builds the PendingIntent and passes it to applyScan.
 * applyScan always stops any scan tied to that intent first, then restarts it only when enabling.
 * Repeated enable calls therefore replace the scan instead of stacking new ones.
 */
package app.daldaro.device

import android.Manifest
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.ParcelUuid
import app.daldaro.client.hotspot.HotspotScanReceiver
import app.daldaro.hotspot.HotspotBleConstants

// Filter on a service-data pattern: byte 0 must be 0x01 (mask 0xFF = full match).
fun applyScan(scanner: BluetoothLeScanner, intent: PendingIntent, enable: Boolean) {
    // stopScan matches the scan by its PendingIntent, so the intent built in toggleScan must be
    // equal on every call.
    scanner.stopScan(intent)
    if (!enable) return
    val serviceDataMask = byteArrayOf(0xFF.toByte())
    val filter = ScanFilter.Builder()
        .setServiceData(ParcelUuid(HotspotBleConstants.SERVICE_UUID), byteArrayOf(0x01), serviceDataMask)
        .build()
    val settings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
        .build()
    scanner.startScan(listOf(filter), settings, intent)
}

fun toggleScan(context: Context, enable: Boolean) {
    // Below API 31, or without BLUETOOTH_SCAN, this returns silently, and a scan already running
    // is not stopped either.
    if (Build.VERSION.SDK_INT < 31 || context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) return
    val manager = context.getSystemService(BluetoothManager::class.java) ?: return
    val adapter: BluetoothAdapter = manager.adapter ?: return
    val scanner: BluetoothLeScanner = adapter.bluetoothLeScanner ?: return
    // Request code 0 and a fixed action make every call produce an equal PendingIntent, which lets
    // a later disable call stop the earlier scan. FLAG_MUTABLE lets the system fill the scan
    // results into the delivered intent.
    val intent = PendingIntent.getBroadcast(
        context, 0,
        Intent(context, HotspotScanReceiver::class.java).setAction("app.daldaro.client.hotspot.FOUND"),
        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    // Exceptions from starting or stopping the scan are discarded.
    runCatching {
        applyScan(scanner, intent, enable)
    }
}

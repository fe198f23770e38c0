/*
 * Accepts a BLE scan result only when its service data under UnlockScanner.SERVICE_UUID equals the
 * expected bytes and its RSSI is at least -75 dBm, then calls the stopper with no obstacle.
 */
package app.unlock

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import unlock.UnlockObstacle

class ScanMatchCallback(
    private val expectedData: ByteArray,
    private val stopper: ScanStopper,
) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        val scanRecord = result.scanRecord ?: return
        val data = scanRecord.getServiceData(ParcelUuid(UnlockScanner.SERVICE_UUID)) ?: return
        if (!data.contentEquals(expectedData)) return
        // Only accept devices that are close enough.
        if (result.rssi < -75) return
        stopper(null)
    }

    /**
     * Every failure code is reported as BLUETOOTH_OFF.
     */
    override fun onScanFailed(errorCode: Int) {
        stopper(UnlockObstacle.BLUETOOTH_OFF)
    }
}

package app.unlock

import android.bluetooth.le.BluetoothLeScanner
import android.os.Handler
import app.replay.tasks.ScheduledTaskRunnable
import camera.calculation.DispatchLambda
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.m_2

class ScanStopper(
    private val handler: Handler,
    private val state: m_2,
    private val onResult: DispatchLambda,
    private val scanner: BluetoothLeScanner,
    private val callbackRef: Ref.ObjectRef<ScanMatchCallback>,
) : Function1<ClipboardItem?, Unit> {

    /**
     * Called on match, scan failure or timeout; null means matched. The work runs on the handler's
     * thread.
     */
    override fun invoke(failure: ClipboardItem?) {
        handler.post(ScheduledTaskRunnable(state, onResult, failure, scanner, callbackRef))
    }
}

/*
 * Serves as the obstacle-taking function that both the scan callback and the timeout call; each
 * call posts a ScheduledTaskRunnable to the handler, carrying the shared finished flag, result
 * callback, scanner and callback reference.
 */
package app.unlock

import android.bluetooth.le.BluetoothLeScanner
import android.os.Handler
import app.replay.tasks.ScheduledTaskRunnable
import camera.calculation.DispatchLambda
import kotlin.jvm.internal.Ref
import unlock.UnlockObstacle

class ScanStopper(
    private val handler: Handler,
    private val finished: Ref.BooleanRef,
    private val onResult: DispatchLambda,
    private val scanner: BluetoothLeScanner,
    private val callbackRef: Ref.ObjectRef<ScanMatchCallback>,
) : Function1<UnlockObstacle?, Unit> {

    override fun invoke(failure: UnlockObstacle?) {
        handler.post(ScheduledTaskRunnable(finished, onResult, failure, scanner, callbackRef))
    }
}

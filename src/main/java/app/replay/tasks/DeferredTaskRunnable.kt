/*
 * Runs one of three jobs picked by mode on whatever thread executes it. Mode 0 captures a view
 * with a ViewRecorder and hands the result to a waiting thread. The hand-off uses a shared Ref, an
 * AtomicBoolean that decides which side owns the capture, and a CountDownLatch. Mode 1 forwards
 * its slots to SnapshotMerger.merge. Any other mode resolves content URIs to file paths and then
 * passes the results to ShareResultRunnable on the activity's UI thread.
 */
package app.replay.tasks

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.View
import app.feedback.ShareResultRunnable
import app.platform.TransferNotifications
import app.daldaro.client.FileShareActivity
import merge.SnapshotMerger
import recording.CaptureSession
import state.StateSnapshot
import ui.ShowProgressRunnable
import values.SnapshotValue
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs the task that mode selects, reading its arguments from six slots. Any mode other than 0 or 1
 * runs the file-share branch.
 */
class DeferredTaskRunnable(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val recorder = first as ViewRecorder
                val view = second as View
                val session = third as CaptureSession
                val resultRef = fourth as Ref.ObjectRef<CaptureResult2?>
                val done = fifth as AtomicBoolean
                val latch = sixth as CountDownLatch
                try {
                    val result = recorder.capture(view, session)
                    // The result is stored before the flag is claimed, so once the flag reads true
                    // because this side won, the waiter finds the result already in place.
                    resultRef.element = result
                    // The waiting side already gave up, so the capture is released here.
                    if (!done.compareAndSet(false, true) && result != null) {
                        session.releaseAnchor(result.anchor)
                    }
                } catch (e: Throwable) {
                    recorder.config.logger.log("Session Replay main-thread hop failed: $e")
                } finally {
                    // Counted down in finally so the waiter is released whether the capture
                    // succeeded, returned null or threw.
                    latch.countDown()
                }
            }
            1 -> (first as SnapshotMerger).merge(
                second as StateSnapshot,
                third as StateSnapshot,
                fourth as SnapshotValue,
                fifth as SnapshotValue,
                sixth as MutableMap.MutableEntry<*, *>,
            )
            else -> {
                val uris = first as ArrayList<Uri>
                val activity = second as FileShareActivity
                val context = third as Context?
                val handler = fourth as Handler
                val progress = fifth as ShowProgressRunnable
                val text = sixth as String
                val paths = ArrayList<String>()
                for (uri in uris) {
                    // URIs that resolve to null are skipped, so paths can be shorter than uris;
                    // both lists go to ShareResultRunnable.
                    val path = TransferNotifications.resolveUri(context!!, uri)
                    if (path != null) {
                        paths.add(path)
                    }
                }
                activity.runOnUiThread(ShareResultRunnable(handler, progress, paths, uris, text, context, activity))
            }
        }
    }
}

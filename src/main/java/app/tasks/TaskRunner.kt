/*
 * Runs one of many small background jobs chosen by an integer code, with each branch casting the
 * shared payload to the type that code expects. The constructor pairs a code with a payload, and
 * run() picks the branch. A mismatched pairing fails with a ClassCastException at the cast. Most
 * branches hand straight off to a method of the payload. A few carry their own logic: loading
 * emoji font metadata, reading the carrier name, registering a push token only when the messaging
 * class is present, and draining a legacy on-disk event queue in batches.
 */
package app.tasks

import android.app.Activity
import android.os.SystemClock
import android.os.Trace
import android.telephony.TelephonyManager
import androidx.core.app.FrameMetricsAggregator
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.n
import app.capture.EntryHolderB
import app.feedback.RequestQueue
import app.feedback.RetryableTask
import app.replay.tasks.VoidFunction
import app.replay.holders.FunctionHolder
import app.replay.tasks.DelayedStopTask
import app.replay.tasks.VoidAction
import app.tasks2.FontRequestWorker
import app.daldaro.client.camera.CameraStreamService
import app.daldaro.device.ExecutorHelper
import app.daldaro.device.FontFileReader
import app.daldaro.device.MetadataParser
import app.daldaro.device.TraceSection
import blocking.BlockingCalls
import com.brimelio.BrimeLioEvent
import compat.TypefaceCompatHolder
import contexts.DefaultContext
import emoji.MetadataRepoResult
import events.EventFlusher
import events.EventQueue
import events.EventTypeToken
import events.HttpException
import events.QueueFileIterator
import flush.FlushTask
import io.sentry.Sentry
import io.sentry.util.LazyEvaluator
import launcher.UrlLauncher
import operations.OperationHandler
import owners.ClosableOwner
import platform.CarrierNameProvider
import platform.FirebaseTokenRegistrar
import platform.PushTokenCallback
import platform.PushTokenTask
import resources.ClosableResource
import resources.CountingCloseable
import resources.ResourceEntry
import subscriptions.SubscriptionManager
import subscriptions.SubscriptionValue
import support.AggregatorHolder
import support.QueueFile
import replay.capture.SurveyBridge
import replay.capture.SurveyState
import text.CharsetDefaults
import tracking.ForegroundTracker
import ui.RunnableHolder
import ui.ViewHolderRunner
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.InterruptedIOException
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Codes 0 through 28 each have their own branch in run(), and any other value falls to the
 * frame-metrics cleanup in the else branch. The payload must be the type that branch casts to.
 */
class TaskRunner(val discriminator: Int, val payload: Any) : Runnable {

    // The third argument is ignored.
    constructor(payload: Any, discriminator: Int, unused: Any?) : this(discriminator, payload)

    /**
     * Runs for code 4. It returns early, checked under the worker's lock, when no callback is set.
     * Otherwise it fetches fonts, builds a typeface and a metadata repository from the
     * memory-mapped font file, and reports onLoaded or onFailed under the same lock. Every failure
     * reaches onFailed through the outer catch, and cleanup() runs on both paths.
     */
    private fun loadFontMetadata() {
        val self = payload as FontRequestWorker
        synchronized(self.lock) {
            if (self.callback == null) return
        }
        try {
            val fontFetchResult = self.fetchFonts()
            val resultCode = fontFetchResult.resultCode
            if (resultCode == 2) {
                // Waits until the lock is free before reporting the status.
                synchronized(self.lock) {}
            }
            // Any non-zero code, including 2 after its wait above, ends here and is turned into an
            // onFailed call by the outer catch.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            // Three trace sections are nested here, and each begin is matched by an end in a
            // finally. The sections therefore close even when building the typeface or parsing the
            // metadata throws.
            val metadataRepo = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = self.context
                val fontResults = arrayOf(fontFetchResult)
                TraceSection.begin("TypefaceCompat.createFromFontInfo")
                val typeface = try {
                    TypefaceCompatHolder.loader.createTypeface(context, fontResults, 0)
                } finally {
                    Trace.endSection()
                }
                val mappedByteBuffer = FontFileReader.mapFile(self.context, fontFetchResult.uri)
                // Both the mapped buffer and the typeface are required. Either one being null
                // becomes an exception, which is reported through onFailed.
                if (mappedByteBuffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    MetadataRepoResult(typeface, MetadataParser.parse(mappedByteBuffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read again under the lock, so a callback cleared while loading ran
            // receives nothing.
            synchronized(self.lock) {
                self.callback?.onLoaded(metadataRepo)
            }
            self.cleanup()
        } catch (e: Throwable) {
            synchronized(self.lock) {
                self.callback?.onFailed(e)
            }
            self.cleanup()
        }
    }

    /**
     * Several branches use return, which leaves run() entirely rather than just the branch.
     */
    override fun run() {
        when (discriminator) {
            0 -> {
                val job = payload as BlockingJob
                val body = BlockingJobBody(job, null)
                // Wraps the job in a body with a null second argument and runs it through
                // BlockingCalls with the default context.
                BlockingCalls.run(DefaultContext.instance, body)
            }
            1 -> {
                val task = payload as Runnable
                // On Android's scale a negative priority is higher than the default 0. The raised
                // priority stays on this thread after the task returns.
                android.os.Process.setThreadPriority(-3)
                task.run()
            }
            2 -> {
                val requestQueue = payload as RequestQueue
                // Clears the active request and promotes the pending one, both under the queue's
                // lock, so the two slots change together. At most one pending request is submitted
                // per run.
                synchronized(requestQueue.lock) {
                    requestQueue.activeRequest = null
                    val pendingRequest = requestQueue.pendingRequest
                    if (pendingRequest != null) {
                        requestQueue.pendingRequest = null
                        requestQueue.submit(pendingRequest)
                    }
                }
            }
            3 -> {
                val retryableTask = payload as RetryableTask
                retryableTask.retry()
            }
            4 -> loadFontMetadata()
            5 -> {
                val owner = payload as ClosableOwner
                owner.release()
            }
            6 -> {
                val taskHandler = payload as OperationHandler
                taskHandler.perform(null)
            }
            7 -> {
                val tracker = payload as ForegroundTracker
                tracker.update()
            }
            8 -> {
                val provider = payload as CarrierNameProvider
                // The name stays null when the phone service is missing or isn't a
                // TelephonyManager, or when the operator name is null or empty.
                var carrierName: String? = null
                try {
                    val context = provider.context
                    val service = context.getSystemService("phone")
                    val telephonyManager = service as? TelephonyManager
                    if (telephonyManager != null) {
                        val networkOperatorName: String? = telephonyManager.networkOperatorName
                        if (networkOperatorName != null && networkOperatorName.length != 0) {
                            carrierName = networkOperatorName
                        }
                    }
                    provider.carrierName = carrierName
                } catch (ignored: Throwable) {
                }
                // This runs outside the try, so isLoading resets even when reading the name
                // throws. In that case carrierName keeps its previous value.
                provider.isLoading.set(false)
            }
            9 -> {
                val pushTokenTask = payload as PushTokenTask
                val registrar = pushTokenTask.registrar
                val callback = PushTokenCallback(0, pushTokenTask)
                val fm = registrar as FirebaseTokenRegistrar
                try {
                    // The messaging class is looked up by name first. If it can't be loaded, the
                    // branch logs and returns without calling register.
                    Class.forName(fm.messagingClassName)
                } catch (e2: Throwable) {
                    fm.config.logger.log("Firebase Messaging not found on the classpath, skipping push token registration.")
                    return
                }
                fm.register(callback)
            }
            10 -> {
                val holder = payload as FunctionHolder
                val f = holder.function as VoidFunction
                f.invoke()
            }
            11 -> {
                val resource = payload as ClosableResource
                resource.close()
            }
            12 -> {
                val multiResource = payload as CountingCloseable
                multiResource.closeRequested = true
                multiResource.drain()
            }
            13 -> {
                // Releases every entry in the launcher's map. A null map leaves nothing to
                // release.
                val entryMap = (payload as UrlLauncher).entries as Map<*, ResourceEntry>?
                if (entryMap != null) {
                    for (entry in entryMap.values) {
                        entry.release()
                    }
                }
            }
            14 -> {
                val delayedStopTask = payload as DelayedStopTask
                // Blocks the running thread for 750 milliseconds before the stop runs, so this
                // code should only run on a thread that may block.
                Thread.sleep(750L)
                delayedStopTask.runImpl()
            }
            15 -> {
                val voidAction = payload as VoidAction
                voidAction.invoke()
            }
            16 -> {
                val flushTask = payload as FlushTask
                flushTask.flushRequested = true
                flushTask.process()
            }
            17 -> {
                val holder = payload as EntryHolderB
                // Uses the same release loop as code 13, over the entries of an EntryHolderB.
                val entryMap = holder.entries as Map<*, ResourceEntry>?
                if (entryMap != null) {
                    for (entry in entryMap.values) {
                        entry.release()
                    }
                }
            }
            18 -> {
                val surveyBridge = payload as SurveyBridge
                surveyBridge.channel.send("hideSurveys", null, null)
            }
            19 -> {
                val result = payload as io.flutter.plugin.common.a_2
                SurveyState.activeSurveys
                result.c(null)
            }
            20 -> {
                // Sends events left in the legacy queue file to the API in batches. It returns
                // early when the network is reported as disconnected, when no storage path is set,
                // or when the queue file doesn't exist. A null networkStatus counts as connected.
                val flusher = payload as EventFlusher

                val config = flusher.config
                val networkStatus = config.networkStatus
                if (networkStatus != null && !networkStatus.isConnected()) {
                    config.logger.log("Network isn't connected.")
                    return
                }
                val filesDirPath = config.storagePath ?: return
                val cacheDir = File(filesDirPath)
                // The file name is queueName plus a .tmp suffix. For example, queueName events
                // gives events.tmp inside storagePath.
                val file = File(cacheDir, config.queueName + ".tmp")
                if (!ExecutorHelper.exists(file, config)) {
                    return
                }

                var queue: EventQueue? = null
                try {
                    val queueFile = QueueFile(file)
                    queueFile.legacy = true
                    val eventQueue = queueFile.build()
                    queue = eventQueue
                    // Each pass reads decodable events from the head of the queue, sends them, and
                    // removes them only when deleteEntries allows. A send failure is rethrown
                    // after removal, which ends the loop in the outer catch.
                    while (eventQueue.size != 0) {
                        val events = ArrayList<BrimeLioEvent>()
                        val iterator = QueueFileIterator(eventQueue)
                        var count = 0

                        // Each entry's bytes are decoded as JSON into a BrimeLioEvent through an 8
                        // KB buffered reader. Entries that decode to null or throw are handed to
                        // discardEntry along with the error, if any, and aren't counted.
                        for (eventBytes in iterator) {
                            try {
                                ByteArrayInputStream(eventBytes).use { input ->
                                    val reader = BufferedReader(
                                        InputStreamReader(input, CharsetDefaults.charset),
                                        8192
                                    )
                                    val event = config.serializer().json.decode(reader, EventTypeToken().type) as BrimeLioEvent?
                                    if (event != null) {
                                        events.add(event)
                                        count++
                                    } else {
                                        flusher.discardEntry(iterator, null)
                                    }
                                }
                            } catch (e: Throwable) {
                                flusher.discardEntry(iterator, e)
                            }
                            // Stops reading once the batch is full. With maxBatchSize 50, the 50th
                            // decoded event ends the pass, and later entries wait for the next
                            // pass.
                            if (events.size >= config.maxBatchSize) break
                        }

                        if (events.isEmpty()) continue

                        var exception: Throwable? = null
                        // Entries are removed by default, including after an unexpected Throwable;
                        // only the two cases below can keep them.
                        var deleteEntries = true
                        try {
                            flusher.api.batch(events)
                        } catch (e: HttpException) {
                            exception = e
                            // A status of 400 or above still removes the batch, while a lower
                            // status keeps it in the file.
                            deleteEntries = e.statusCode >= 400
                        } catch (e: IOException) {
                            exception = e
                            val isTimeoutException = e is SocketTimeoutException
                            val isUnknownHostException = e is UnknownHostException
                            val isCancelled = e.message == "Canceled"
                            val isInterruptedException = e is InterruptedIOException
                            // Entries are kept when the failure may succeed on a later attempt.
                            deleteEntries = !(isTimeoutException || isUnknownHostException || isCancelled || isInterruptedException)
                        } catch (e: Throwable) {
                            exception = e
                        }

                        if (deleteEntries) {
                            // Removes count entries from the head; for example, 3 decoded events
                            // remove 3 entries. A NoSuchElementException means the queue ran out,
                            // so the file is deleted and removal stops. Other errors are logged
                            // and removal continues.
                            for (j in 1..count) {
                                try {
                                    eventQueue.remove()
                                } catch (e: NoSuchElementException) {
                                    ExecutorHelper.delete(file, config)
                                    break
                                } catch (e2: Throwable) {
                                    config.logger.log("Error deleting file: $e2.")
                                }
                            }
                        }

                        // The send failure is rethrown only after removal, so the outer catch logs
                        // it and closes the queue.
                        if (exception != null) throw exception
                    }
                    try {
                        // Reached once the queue is empty. Errors while closing are ignored.
                        eventQueue.close()
                    } catch (ignored: Throwable) {
                    }
                } catch (e: Throwable) {
                    // Closing happens in a finally, so it runs even if logging throws. queue is
                    // still null when opening the file failed, and then there is nothing to close.
                    try {
                        config.logger.log("Flushing legacy events failed: $e.")
                    } finally {
                        try {
                            queue?.close()
                        } catch (ignored: Throwable) {
                        }
                    }
                }
            }
            21 -> {
                val manager = payload as SubscriptionManager

                // Without a session, nothing is refreshed or dispatched.
                if (manager.session == null) return
                manager.refresh()

                val registry = manager.registry!!
                val list = manager.keys
                val lock = registry.lock
                synchronized(lock) {
                    // When keys is null, every registered key is dispatched. Otherwise only the
                    // listed keys still present in the registry are dispatched, and both the check
                    // and the read happen under the registry's lock.
                    val keys = list ?: registry.entries.keys
                    for (k in keys) {
                        if (registry.entries.containsKey(k)) {
                            registry.dispatch(registry.entries[k] as SubscriptionValue)
                        }
                    }
                }
            }
            22 -> {
                val lifecycleOwner = payload as ProcessLifecycleOwner
                val registry = lifecycleOwner.Z
                // ON_PAUSE is sent only when V is 0, which also sets W. ON_STOP then needs U to be
                // 0 and W set, so it is sent only after an ON_PAUSE from this run or an earlier
                // one.
                if (lifecycleOwner.V == 0) {
                    lifecycleOwner.W = true
                    registry.e(n.ON_PAUSE)
                }
                if (lifecycleOwner.U == 0 && lifecycleOwner.W) {
                    registry.e(n.ON_STOP)
                    lifecycleOwner.X = true
                }
            }
            23 -> {
                val holder = payload as RunnableHolder
                val runnable = holder.runnable
                // The runnable is cleared only after it returns, so it runs at most once per
                // successful run. If it throws, it stays set.
                if (runnable != null) {
                    runnable.run()
                    holder.runnable = null
                }
            }
            24 -> {
                val viewHolderRunner = payload as ViewHolderRunner
                ViewHolderRunner.process(viewHolderRunner)
            }
            25 -> {
                val service = payload as CameraStreamService
                // Shuts the service down only when no capture session exists at the moment this
                // runs.
                if (service.captureSession == null) {
                    service.shutDown()
                }
            }
            26 -> (payload as io.flutter.plugin.platform.j_2).d(false)
            27 -> {
                Sentry.f(payload as File)
            }
            28 -> {
                val self = payload as io.sentry.android.core.a_2
                self.b0 = SystemClock.uptimeMillis()
                self.c0.set(false)
            }
            else -> {
                // Handles every code not matched above. The aggregator is obtained from the lazy
                // evaluator and stopped, which removes its listener from the activities it tracks.
                val holder = payload as AggregatorHolder
                val aggregator = (holder.evaluator as LazyEvaluator<*>).a() as FrameMetricsAggregator
                aggregator.stop()
            }
        }
    }
}

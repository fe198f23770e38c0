/*
 * Routes many unrelated callback interfaces through one class: the kind number picks a branch, and
 * target is cast to whatever type that branch needs. Its branches work on camera objects, Sentry
 * SDK objects and Flutter method-channel handlers. Several branches create further Dispatcher or
 * PluginDispatcher instances with another kind, so one call can lead into another branch. For
 * example, attach kind 0 builds a kind 4 Dispatcher for the camera repository. A target of the
 * wrong type for a kind fails with a ClassCastException at the first cast.
 */
package app.feedback

import android.app.Activity
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.sentry.A1_2
import io.sentry.CompositePerformanceCollector
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.SentryFeedbackOptions
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.Session
import io.sentry.TransactionOptions
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.FeedbackShakeIntegration
import io.sentry.android.core.InternalSentrySdk
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryPerformanceProvider
import io.sentry.b1_2
import io.sentry.cache.PersistingScopeObserver
import io.sentry.protocol.SentryId
import io.sentry.u1_2
import io.sentry.v1_2
import io.sentry.x1_2

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.Reference
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

import support.ResolverFutures

/**
 * Shared implementation of several small callbacks: [kind] selects the behaviour and
 * [target] is the object it works on.
 */
class Dispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : app.future.CompleterHandler, Listener, imaging.ImageAvailableListener, futures.AsyncTransform, transforms.Transform, io.flutter.plugin.common.d_2, A1_2, ScopeCallback, io.sentry.android.core.w0_2, activity.ResultCallback, io.sentry.util.f_2,
    Scope.IWithPropagationContext {

    // The first argument is not kept.
    constructor(receiver: Any?, kind: Int, target: Any?) : this(kind, target)

    /**
     * Ignores kind and passes input straight to the FutureFactory target, casting whatever it
     * returns to a nullable PendingResult.
     */
    override fun apply(input: Any?): pending.PendingResult? = (target as callbacks.FutureFactory).invoke(input) as pending.PendingResult?

    override fun transform(input: Any?): Any? = (target as functions.VoidFunction).invoke(input) as Void?

    override fun onResult(o: Any?) {
        // Handles a picked screenshot. A null uri leaves the form and the button untouched.
        val holder = target as io.sentry.android.core.e_2
        val uri = o as Uri?
        if (uri != null) {
            val form = holder.U as io.sentry.android.core.E0_2
            val options = holder.V as SentryOptions
            val view: TextView = holder.W as Button
            val feedbackOptions: SentryFeedbackOptions = form.Y
            val contentResolver: ContentResolver = form.context.contentResolver
            // -1 when the size of the picked file cannot be read
            val size: Long = try {
                // Reads the _size column of the first row. An empty cursor, a missing column or a
                // null value each give -1, and use closes the cursor on every path, including when
                // it throws.
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val columnIndex = if (cursor.moveToFirst()) cursor.getColumnIndex("_size") else -1
                    if (columnIndex == -1 || cursor.isNull(columnIndex)) -1L else cursor.getLong(columnIndex)
                } ?: -1L
            } catch (e: Throwable) {
                io.sentry.util.a_2.t(e)
                // A failing query is only logged at warning level, and the size falls back to -1,
                // so the pick can still be accepted below.
                options.logger.F(
                    SentryLevel.WARNING,
                    "Unable to determine the size of the selected screenshot, the attachment size limit is applied when the feedback is captured.",
                    e,
                )
                -1L
            }
            // A size of -1 never exceeds the limit, so a file of unknown size is kept. For
            // example, with a limit of 1000 bytes, a 1500-byte file is dropped, while a 900-byte
            // file or an unreadable size is stored.
            if (size > options.maxAttachmentSize) {
                options.logger.o(
                    SentryLevel.WARNING,
                    "Selected screenshot is larger than the maxAttachmentSize of %d bytes, dropping it.",
                    options.maxAttachmentSize,
                )
                // The dropped file is reported with a short toast built from feedback options
                // text, and the form keeps whatever uri it held before.
                Toast.makeText(form.context, feedbackOptions.v, Toast.LENGTH_SHORT).show()
            } else {
                // Only a size within the limit, or an unknown one, stores the uri on the form and
                // changes the button's text.
                form.c0 = uri
                view.setText(feedbackOptions.u)
            }
        }
    }

    /**
     * The passed context is ignored. The target scope always receives a newly constructed
     * PropagationContext.
     */
    override fun accept(context: PropagationContext) {
        (target as IScope).setPropagationContext(PropagationContext())
    }

    /**
     * Proceeds only when the stored Reference still yields an activity, the integration's W field
     * is non-null, its X flag is true, its e check returns false for that activity, and the shared
     * J_2 flag is not true; a null shared flag counts as not true. The work is posted with
     * runOnUiThread, so the UiTask runs on the activity's main thread whichever thread calls b.
     */
    override fun b() {
        val integration = target as FeedbackShakeIntegration
        val reference: Reference<*>? = integration.Y
        val activity: Activity? = if (reference != null) reference.get() as Activity? else null
        val suppressed: Boolean? = io.sentry.android.core.J_2.Y.X
        if (activity != null && integration.W != null && integration.X && !integration.e(activity) && suppressed != true) {
            activity.runOnUiThread(shake.UiTask(integration, 9, activity))
        }
    }

    /**
     * Gives the span to the performance collector when one is set. If the transaction options' g
     * is non-null, tracer.m() runs, unless option f is set and a child span still has f false and
     * b null, in which case nothing more happens. If g is null, tracer.t runs with the stored
     * status only when the finish status's a flag is true.
     */
    override fun c(span: x1_2) {
        val tracer = target as v1_2
        val collector: CompositePerformanceCollector? = tracer.q
        collector?.d(span)
        val finishStatus: u1_2 = tracer.f
        val transactionOptions: TransactionOptions = tracer.r
        if (transactionOptions.g != null) {
            if (transactionOptions.f) {
                // Returns at the first child that fails the check. For example, with three
                // children where only the second has f false and b null, m() is not called; m()
                // runs only after every child passes.
                val iterator = tracer.c.listIterator()
                while (iterator.hasNext()) {
                    val child = iterator.next() as x1_2
                    if (!child.f && child.b == null) {
                        return
                    }
                }
            }
            tracer.m()
            return
        }
        if (finishStatus.a) {
            tracer.t(finishStatus.b, null)
        }
    }

    override fun onImageAvailable(reader: imaging.ImageSource) {
        when (kind) {
            2 -> {
                val collector = target as ImageCollector
                // The counter is incremented while holding the collector lock, so the increment
                // cannot interleave with other code that holds the same lock; sendRequest itself
                // runs outside the lock.
                synchronized(collector.lock) { collector.imagesProduced++ }
                collector.sendRequest(reader)
            }
            else -> {
                // Every kind other than 2 only drains the reader. The latest image is acquired,
                // logged, and closed at once, and an IllegalStateException from the reader is
                // swallowed, so the listener never throws it.
                try {
                    val image: AutoCloseable? = reader.acquireLatestImage()
                    app.daldaro.device.Logger.debug("CaptureNode", "OnImageAvailableListener: mCurrentRequest ID = null, image.isNull = " + (image == null))
                    if (image != null) {
                        support.DiscardHook.run()
                        app.daldaro.device.Logger.warn("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $image")
                        image.close()
                    }
                } catch (e: IllegalStateException) {
                    // ignored
                }
            }
        }
    }

    /**
     * Each kind builds or returns a different object: 19 returns the target itself, 24 the
     * serializer held by the target's U field, 25 a breadcrumbs queue, and any other kind the
     * result of io.sentry.util.g_2.z called with the FrameMetricsAggregator class name and the
     * target logger.
     */
    override fun e(): Any? {
        when (kind) {
            19 -> {
                val value = target as b1_2
                SentryPerformanceProvider.Z
                return value
            }
            24 -> return (target as io.sentry.cache.a_2).U.getSerializer()
            25 -> {
                val observer = target as PersistingScopeObserver
                val options: SentryOptions = observer.a
                val cacheDir: File? = io.sentry.cache.b_2.b(".scope-cache", options)
                val queue: io.sentry.cache.tape.e_2
                // Without a cache directory, the INFO message is logged and a b_2 instance is
                // returned instead of a queue built on breadcrumbs.json.
                if (cacheDir == null) {
                    options.logger.o(SentryLevel.INFO, "Cache dir is not set, cannot store in scope cache")
                    queue = io.sentry.cache.tape.b_2()
                } else {
                    val file = File(cacheDir, "breadcrumbs.json")
                    // A queue file that cannot be opened is deleted and opened once more.
                    val fileQueue: io.sentry.cache.tape.g_2 = try {
                        // The current maxBreadcrumbs option is read on each attempt and passed to
                        // the g_2 constructor along with the opened file.
                        val maxBreadcrumbs = options.maxBreadcrumbs
                        val randomAccessFile: RandomAccessFile = io.sentry.cache.tape.g_2.s(file, false)
                        // If the g_2 constructor throws, the RandomAccessFile is closed before
                        // rethrowing, so no open handle is left behind. Only an IOException
                        // reaches the retry below; any other Throwable leaves e() entirely.
                        try {
                            io.sentry.cache.tape.g_2(file, randomAccessFile, maxBreadcrumbs, false)
                        } catch (e: Throwable) {
                            randomAccessFile.close()
                            throw e
                        }
                    } catch (e: IOException) {
                        try {
                            // On the retry, the file that failed to open is deleted first,
                            // discarding whatever it held. A second IOException is logged at ERROR
                            // level and returns a b_2 instance, so e() itself does not throw an
                            // IOException from this step.
                            file.delete()
                            val maxBreadcrumbs = options.maxBreadcrumbs
                            val randomAccessFile: RandomAccessFile = io.sentry.cache.tape.g_2.s(file, false)
                            try {
                                io.sentry.cache.tape.g_2(file, randomAccessFile, maxBreadcrumbs, false)
                            } catch (e2: Throwable) {
                                randomAccessFile.close()
                                throw e2
                            }
                        } catch (e2: IOException) {
                            options.logger.F(SentryLevel.ERROR, "Failed to create breadcrumbs queue", e2)
                            return io.sentry.cache.tape.b_2()
                        }
                    }
                    // The opened file queue is wrapped in c_2 together with an
                    // io.flutter.plugin.editing.a_2 of kind 6 built on the observer.
                    queue = io.sentry.cache.tape.c_2(fileQueue, io.flutter.plugin.editing.a_2(6, observer))
                }
                return queue
            }
            else -> return io.sentry.util.g_2.z("androidx.core.app.FrameMetricsAggregator", target as ILogger)
        }
    }

    /**
     * Forwards every event unchanged to the target listener, whatever the kind.
     */
    override fun onEvent(event: Event) {
        (target as Listener).onEvent(event)
    }

    /**
     * Each kind stores or uses the completer and returns a label string. Kind 0 shuts down the
     * coordinator, resets the cache holder, starts releasing every camera, and registers
     * completion on the repository's deinit future.
     */
    override fun attach(completer: app.future.FutureCompleter): Any? {
        when (kind) {
            0 -> {
                val runtime = target as CameraRuntime
                runtime.coordinator.shutdown()
                // Checking isInitialized first keeps the lazy holder from being created only to be
                // cleared.
                if (runtime.cacheHolder.isInitialized()) {
                    val holder = runtime.cacheHolder.value as CacheHolder
                    // The disable, the clear and the lastId reset all happen under the holder's
                    // lock. Other code synchronizing on that lock sees either the old state or the
                    // whole reset, never a mix.
                    synchronized(holder.lock) {
                        holder.backingStore.disable()
                        holder.entries.clear()
                        holder.lastId = -1
                    }
                }
                val repository: imaging.CameraRegistry = runtime.cameraRepository
                val deinitFuture: pending.PendingResult = synchronized(repository.lock) {
                    // With no cameras, an existing deinit future is reused, or else
                    // CompletedFuture.EMPTY is used. With cameras, the deinit future is created at
                    // most once and stored on the repository, so a repeated shutdown gets the same
                    // future.
                    if (repository.cameras.isEmpty()) {
                        repository.deinitFuture ?: futures.CompletedFuture.EMPTY
                    } else {
                        var future = repository.deinitFuture
                        if (future == null) {
                            // The kind 4 Dispatcher given to ResolverFutures.create records the
                            // completer in repository.deinitCompleter when its attach runs.
                            future = ResolverFutures.create(Dispatcher(4, repository))
                            repository.deinitFuture = future
                        }
                        // Cameras are copied into releasingCameras before any release starts, and
                        // the map is cleared only afterwards. For example, with two cameras, both
                        // are added to releasingCameras, each release future gets a kind 9
                        // TaskRunnable listener on a direct executor, and the map ends empty.
                        repository.releasingCameras.addAll(repository.cameras.values)
                        for (camera in repository.cameras.values) {
                            val handle = camera as imaging.CameraHandle
                            val releaseFuture: pending.PendingResult = handle.release()
                            releaseFuture.addListener(support.DirectExecutors.get(), TaskRunnable(repository, 9, handle))
                        }
                        repository.cameras.clear()
                        future
                    }
                }
                // A kind 1 TaskRunnable, given the runtime and this completer, runs on the runtime
                // executor once the deinit future finishes, including when it was already
                // complete.
                deinitFuture.addListener(runtime.executor, TaskRunnable(runtime, 1, completer))
                return "CameraX shutdownInternal"
            }
            4 -> {
                val repository = target as imaging.CameraRegistry
                synchronized(repository.lock) {
                    // Stored under the repository lock, the same lock that kind 0 holds while
                    // creating and storing the deinit future.
                    repository.deinitCompleter = completer
                }
                return "CameraRepository-deinit"
            }
            5 -> {
                val future = target as pending.PendingResult
                // Links the target future to the completer through FutureLinks.propagate, using a
                // direct executor and false as the first argument; the label embeds the future's
                // string form.
                futures.FutureLinks.propagate(false, future, completer, support.DirectExecutors.get())
                return "nonCancellationPropagating[$future]"
            }
            6 -> {
                val settable = target as processing.SettableResult
                // Keeps the completer on the target so that code holding the SettableResult can
                // complete the future later; the label uses its identity hash code.
                settable.completer = completer
                return "SettableFuture hashCode: " + settable.hashCode()
            }
            else -> {
                (target as processing.SurfaceOutput).closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            10 -> {
                val handler = target as app.platform.PermissionsHandler
                val activity: Activity = handler.activity
                // Non-list arguments give an empty name list, and non-string entries are dropped.
                // For example, ["camera", 5, null] becomes ["camera"].
                val names = (call.arguments as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                when (call.method) {
                    "request" -> handler.requestPermissions(names, app.platform.ResultForwarder(result, 0))
                    "openAppSettings" -> {
                        // runCatching turns any failure to start the settings activity into false
                        // instead of an exception, and NEW_TASK is added so the start does not
                        // depend on an existing task; the Boolean outcome is passed to result.c.
                        val opened = runCatching {
                            activity.startActivity(
                                Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.packageName, null))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                        result.c(opened.isSuccess)
                    }
                    "status" -> result.c(handler.checkPermissions(names))
                    else -> result.a()
                }
            }
            else -> {
                // Any Exception thrown while handling, including the IllegalArgumentException from
                // requireNotNull when session is missing, or a ClassCastException when it is not a
                // String, is reported as "unavailable". KeyPermanentlyInvalidatedException is
                // caught first and reported as "invalidated".
                val notifier = target as auth.pending.CodingNotifier
                val context: Context = notifier.context
                val method = call.method
                val peer = call.argument<String>("peer")
                try {
                    when (method) {
                        "takeTapped" -> {
                            // The static token is read and then cleared, so a second takeTapped
                            // returns null until a new token is set.
                            val tapped = auth.pending.CodingNotifier.pendingToken
                            auth.pending.CodingNotifier.pendingToken = null
                            result.c(tapped)
                        }
                        "notify" -> {
                            val session: String = requireNotNull(call.argument<Any>("session")) as String
                            // Missing title, text or tool become empty strings. urgent counts only
                            // when it equals Boolean true, so a null or the string "true" gives
                            // false.
                            val title = call.argument<String>("title") ?: ""
                            val text = call.argument<String>("text") ?: ""
                            val tool = call.argument<String>("tool") ?: ""
                            notifier.showNotification(session, title, text, tool, call.argument<Any>("urgent") == true)
                            result.c(null)
                        }
                        "availability" ->
                            notifier.handleCall(method, peer, call.argument<ByteArray>("statement"), call.argument<String>("label"), result)
                        "sign", "keys", "createKey", "deleteKey" ->
                            notifier.handleCall(method, peer, call.argument<ByteArray>("statement"), call.argument<String>("label"), result)
                        "keepLive" -> {
                            // A missing sessions list is treated as empty, so every notification
                            // with id 3090 is cancelled. For example, with sessions [a] and active
                            // tags a and b, only b is cancelled; other ids are never touched.
                            val liveSessions = (call.argument<List<*>>("sessions") ?: emptyList<Any?>()).toSet()
                            val notificationManager = context.getSystemService(NotificationManager::class.java)
                            // runCatching swallows any failure while listing or cancelling, and
                            // result.c is still called with null afterwards.
                            runCatching {
                                for (notification in notificationManager.activeNotifications) {
                                    if (notification.id == 3090 && notification.tag !in liveSessions) {
                                        notificationManager.cancel(notification.tag, 3090)
                                    }
                                }
                            }
                            result.c(null)
                        }
                        "live" -> {
                            val session: String = requireNotNull(call.argument<Any>("session")) as String
                            val title = call.argument<String>("title") ?: ""
                            val text = call.argument<String>("text") ?: ""
                            val tool = call.argument<String>("tool") ?: ""
                            // since accepts any Number and is truncated to Long, so 12.7 becomes
                            // 12 and a missing since becomes 0. needsYou counts only when it
                            // equals Boolean true.
                            val since = call.argument<Number>("since")
                            notifier.showLiveNotification(session, title, text, tool, since?.toLong() ?: 0L, call.argument<Any>("needsYou") == true)
                            result.c(null)
                        }
                        "clear" -> {
                            val notificationManager = context.getSystemService(NotificationManager::class.java)
                            val session = requireNotNull(call.argument<Any>("session"))
                            // Cancels by session tag with id 3085, the same pair this notifier's
                            // calls use here for clear, separate from id 3090 handled by keepLive.
                            notificationManager.cancel(session as String, 3085)
                            result.c(null)
                        }
                        else -> result.a()
                    }
                } catch (e: KeyPermanentlyInvalidatedException) {
                    result.b("invalidated", "Set up control again", null)
                } catch (e: Exception) {
                    result.b("unavailable", "Controlling sessions is unavailable on this phone", null)
                }
            }
        }
    }

    /**
     * Each kind reads or changes the scope passed in and writes any result into the target or a
     * new callback, so results leave this method through the target rather than a return value.
     */
    override fun run(scope: IScope) {
        when (kind) {
            // A PluginDispatcher of kind 15 handles the transaction callback.
            13 -> {
                val transaction = target as ITransaction
                ActivityLifecycleIntegration.q0
                // The new dispatcher holds the transaction and the scope, not this Dispatcher.
                scope.withTransaction(PluginDispatcher(transaction, 15, scope))
            }
            15 -> {
                @Suppress("UNCHECKED_CAST")
                InternalSentrySdk.f(target as AtomicReference<Any?>, scope)
            }
            16 -> {
                val startTime: AtomicLong = (target as io.sentry.android.core.e0_2).U
                // The start time is filled from the scope's session only while it is still 0. A
                // non-zero value is never overwritten, and a missing session or start date leaves
                // it at 0 for a later call.
                if (startTime.get() == 0L) {
                    val session: Session? = scope.session
                    if (session != null) {
                        val started: Date? = session.U
                        if (started != null) {
                            startTime.set(started.time)
                        }
                    }
                }
            }
            17 -> SentryAndroid.b(target as AtomicBoolean, scope)
            20 -> {
                val tracker = target as io.sentry.android.core.internal.gestures.g_2
                // Hands the tracker and the scope to a kind 18 PluginDispatcher, which
                // withTransaction calls with the scope's transaction.
                scope.withTransaction(PluginDispatcher(tracker, 18, scope))
            }
            21 -> {
                @Suppress("UNCHECKED_CAST")
                (target as Array<ITransaction?>)[0] = scope.transaction
            }
            22 -> {
                @Suppress("UNCHECKED_CAST")
                val ref = target as Ref.ObjectRef<Any?>
                // Copies the breadcrumbs into a new ArrayList, so later changes to the scope's own
                // collection do not show in the stored list.
                ref.element = ArrayList(scope.breadcrumbs)
            }
            23 -> {
                val strategy: io.sentry.android.replay.capture.d_2 = target as io.sentry.android.replay.capture.q_2
                scope.setReplayId(strategy.f())
                // Keeps only the part after the last dot. For example, com.example.MainActivity
                // becomes MainActivity, a name with no dot stays whole, and a null screen stays
                // null.
                val screenName = scope.screen?.substringAfterLast('.')
                val screenProperty: io.sentry.android.replay.capture.b_2 = strategy.m
                // getAndSet swaps in the new name atomically and returns the old one, so only a
                // real change, including one to or from null, creates the a_2 task.
                val previous = screenProperty.a.getAndSet(screenName)
                if (previous != screenName) {
                    val task = io.sentry.android.replay.capture.a_2(previous, screenName, screenProperty.c, 3)
                    val owner: io.sentry.android.replay.capture.d_2 = screenProperty.b
                    val options: SentryOptions = owner.a
                    // When c() on the thread checker returns true, the task is submitted to the
                    // owner's executor wrapped in a ReleaseTask. Otherwise it runs inline, and any
                    // Throwable is logged at ERROR level instead of escaping run.
                    if (options.threadChecker.c()) {
                        owner.e.submit(io.sentry.android.replay.util.h(tasks.ReleaseTask(16, task), "CaptureStrategy.runInBackground"))
                    } else {
                        try {
                            task.invoke()
                        } catch (e: Throwable) {
                            options.logger.F(SentryLevel.ERROR, "Failed to execute task CaptureStrategy.runInBackground", e)
                        }
                    }
                }
            }
            // The flag is true exactly when the scope has no replay id (EMPTY_ID).
            26 -> (target as kotlin.jvm.internal.Ref.BooleanRef).element = scope.replayId == SentryId.EMPTY_ID
            else -> {
                // Every remaining kind wraps the scope and the target context in a G0_2 of kind 1,
                // which is handed to withPropagationContext.
                val context = target as PropagationContext
                scope.withPropagationContext(io.sentry.G0_2(scope, context, 1))
            }
        }
    }
}

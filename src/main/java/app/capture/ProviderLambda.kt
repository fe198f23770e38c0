/*
 * Resolves one of twenty-four deferred values on demand: each invoke switches on kind, casts
 * target to the type that kind expects and computes a value from it. The values include handlers,
 * executors, camera metadata and configuration objects, network bookkeeping and plugin callbacks.
 * Most branches are a single cast and call. Kind 19 does the most work: it builds the camera quirk
 * list from fetched QuirkSettings, the injected camera metadata and Build fields. ProviderLambda
 * holds no state beyond its two fields, so kind and target must be paired correctly.
 */
package app.capture

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.net.Network
import android.os.Build
import android.os.Handler
import android.util.Log
import androidx.camera.camera2.compat.quirk.*
import androidx.camera.core.impl.Quirk
import app.dortabex.CameraInfoHolder
import app.dortabex.ConfigHolder
import app.events.CameraCharacteristicsReader
import app.events.ServiceHolder
import app.platform.MulticastLockHolder
import app.replay.tasks.MultiTaskRunnable
import app.daldaro.client.BackgroundReachabilityService
import app.daldaro.client.LocalNetworks
import app.daldaro.client.TransferKeepAliveService
import app.daldaro.device.DeviceChecks
import app.daldaro.device.Logger
import app.daldaro.device.ModelChecks
import app.daldaro.device.VendorChecks
import com.brimelio.surveys.BrimeLioSurveysDelegate
import io.flutter.plugin.common.a_2
import io.sentry.flutter.SafeReplayRecorderCallbacks
import io.sentry.flutter.SentryFlutterPlugin
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import replay.capture.ChannelHolder
import state.ConnectionState
import state.StateHolder
import session.SessionWrapper
import quirks.CameraQuirks
import quirks.QuirkSettings
import quirks.QuirkSettingsCache
import messaging.BinaryMessenger
import controller.CameraController
import services.ServiceArgs
import holders.ControllerHolder
import featuresource.CaptureFeatureSource
import feature.CaptureFeature
import wrappers.ConfigWrapper
import o4.o_2
import o4.p_2
import appcontext.ContextHolder
import adapters.CameraConfigAdapter
import metadata.CameraCharacteristicUtils
import inputs.QuirkInput
import providers.ProviderHolder
import provider.Provider
import executors.ExecutorSupplier

// Evaluates one of several deferred values; [kind] selects which one and [target] is its source.
class ProviderLambda(@JvmField val kind: Int, @JvmField val target: Any?) : () -> Any? {
    /**
     * Each branch casts target to the one type its kind expects, and a target of another type
     * throws ClassCastException at that cast. The return type is Any?, so callers must cast the
     * result back. For example, kind 16 with a ConfigHolder returns a CameraConfigAdapter, while
     * the same holder passed under kind 17 fails its cast to CameraInfoHolder.
     */
    override fun invoke(): Any? = when (kind) {
        // The cast checks only that target is a zero-argument function, because the Handler?
        // return type is erased. Whatever the lambda returns passes through unchecked.
        0 -> (target as () -> Handler?).invoke()
        // The result is cast to Executor, so a supplier yielding anything else throws here rather
        // than in the caller.
        1 -> (target as ExecutorSupplier).invoke() as Executor
        // Maps each feature to a fixed index from 0 to 4. This when has no else, so it must stay
        // exhaustive over CaptureFeature: a new enum constant will not compile until it gets an
        // index here.
        2 -> when ((target as CaptureFeatureSource).feature()) {
            CaptureFeature.DYNAMIC_RANGE -> 0
            CaptureFeature.FPS_RANGE -> 1
            CaptureFeature.VIDEO_STABILIZATION -> 2
            CaptureFeature.IMAGE_FORMAT -> 3
            CaptureFeature.RECORDING_QUALITY -> 4
        }
        3 -> {
            val controller = target as CameraController
            // A new SessionWrapper is built on every call, so two invocations return two distinct
            // wrappers around the same controller.
            SessionWrapper(controller)
        }
        // Reading value computes the Lazy on first access and reuses the result afterwards, so
        // only the first call pays for building the PackageInfo.
        4 -> (target as Lazy<*>).value as PackageInfo
        // The runnable executes synchronously on the calling thread, and its return value becomes
        // this branch's result.
        5 -> (target as MultiTaskRunnable).run()
        6 -> {
            val args = target as ServiceArgs
            val controller = args.controller
            try {
                // The delegate class is looked up by name at runtime, so the Compose UI module is
                // needed only if present. The class must expose a public constructor taking a
                // single Context.
                val className = "com.brimelio.android.surveys.compose.BrimeLioSurveysComposeDelegate"
                
                val constructor = Class.forName(className).getConstructor(Context::class.java)
                // The new instance must implement the surveys delegate interface; otherwise the
                // cast fails and is handled below like a missing class.
                val delegate = constructor.newInstance(args.context) as BrimeLioSurveysDelegate
                controller.logger.log("Surveys: auto-discovered Compose UI delegate.")
                
                delegate
            } catch (e: Throwable) {
                controller.logger.log("Surveys: Compose UI module not found, using default delegate: $e")
                null
            }
        }
        7 -> {
            val holder = target as ControllerHolder
            val controller = holder.controller
            // A disabled config short-circuits to false before the session is read at all.
            if (!controller.config.enabled) {
                false
            } else {
                // With the config enabled, the result is true when any of these holds: there is no
                // session; the session is neither active nor starting; or it follows config and
                // its own controller's config is enabled. Because && binds tighter than ||, an
                // active session with followsConfig false gives false.
                val session = controller.session
                (session == null || !session.active.get() && !session.starting || session.followsConfig && session.controller.config.enabled)
            }
        }
        8 -> {
            val holder = target as ChannelHolder
            val arguments = emptyMap<String, Any?>()
            // Sends onFeatureFlagsCallback with an empty argument map and null as the third
            // argument. The branch then yields Unit so it produces a value like the others.
            holder.channel.invokeMethod("onFeatureFlagsCallback", arguments, null)
            Unit
        }
        9 -> {
            val result = target as a_2
            result.c(null)
            Unit
        }
        10 -> {
            val wrapper = target as ConfigWrapper
            // wrapper.client must be a p_2. This branch builds a second p_2 from an o_2 whose
            // fields are copied one by one from the client.
            val client = wrapper.client as p_2
            o_2().run {
                a = client.U
                b = client.V
                // Through addAll, c and d receive the client's elements appended to the builder's
                // own collections, instead of having the client's collections assigned. Every
                // other field is assigned directly.
                c.addAll(client.W)
                d.addAll(client.X)
                e = client.Y
                g = client.a0
                h_2 = client.b0
                i = client.c0
                j = client.d0
                k = client.e0
                l = client.f0
                m = client.g0
                n = client.h0
                o = client.i0
                p = client.j0
                q = client.k0
                r = client.l0
                s = client.m0
                t = client.n0
                u = client.o0
                v = client.p0
                w = client.q0
                x = client.r0
                y = client.s0
                z = client.t0
                // f is the one field set to false instead of being copied. It is set last, just
                // before p_2(this) builds the result from the filled builder.
                f = false
                p_2(this)
            }
        }
        11 -> {
            val service = target as BackgroundReachabilityService
            val running = BackgroundReachabilityService.running
            val applicationContext = service.applicationContext
            // A new MulticastLockHolder is created on each call, built from the service's
            // application context rather than from the service object.
            MulticastLockHolder(applicationContext)
        }
        12 -> {
            val network = target as Network
            // Removes the network's entry from the shared linksByNetwork collection. Removing a
            // network that is not there changes nothing, and the branch returns Unit either way.
            LocalNetworks.linksByNetwork.remove(network)
            Unit
        }
        13 -> {
            val service = target as TransferKeepAliveService
            val running = TransferKeepAliveService.running
            val applicationContext = service.applicationContext
            // Same construction as kind 11, here taken from TransferKeepAliveService's application
            // context.
            MulticastLockHolder(applicationContext)
        }
        14 -> SentryFlutterPlugin.Companion.e(target as SafeReplayRecorderCallbacks)
        15 -> {
            val holder = target as ContextHolder
            val context = holder.context
            // The cast throws if the service is absent.
            context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        }
        16 -> {
            val holder = target as ConfigHolder
            val config = holder.config
            // Wraps the holder's config in a new CameraConfigAdapter on every call.
            CameraConfigAdapter(config)
        }
        17 -> {
            val holder = target as CameraInfoHolder
            val cameraInfo = holder.metadata
            val map = cameraInfo.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            // A null map throws IllegalStateException instead of being returned, so callers of
            // this kind never receive null.
            if (map != null) map
            else throw IllegalStateException("Required value was null.")
        }
        18 -> {
            val quirk = target as CamcorderProfileResolutionQuirk
            val profile = quirk.a
            val sizes = profile.outputSizes(ImageFormat.PRIVATE)
            // A null array from outputSizes becomes an empty list, so this branch always returns a
            // List.
            val resolutions = if (sizes != null) sizes.toList() else emptyList()
            // The list is formatted only when debug logging is enabled.
            if (Logger.isLoggable(Log.DEBUG, "CXCP")) {
                Log.d("CXCP", "supportedResolutions = $resolutions")
            }
            resolutions
        }
        // The build label lets the missing-metadata path return early from this branch only, with
        // its value becoming the result of invoke.
        19 -> run build@{
            val input = target as QuirkInput
            val settings = try {
                // Blocks until the current QuirkSettings are fetched. Both checked failures are
                // rethrown as AssertionError, so a failed fetch ends the call instead of building
                // quirks without settings.
                QuirkSettingsCache.instance.observable.fetch().get() as QuirkSettings
            } catch (e1: ExecutionException) {
                throw AssertionError("Unexpected error in QuirkSettings StateObservable", e1)
            } catch (e2: InterruptedException) {
                throw AssertionError("Unexpected error in QuirkSettings StateObservable", e2)
            }
            // Quirks are appended in the numbered order below, so the final CameraQuirks holds
            // them in that order.
            val quirks = mutableListOf<Quirk>()
            val cameraMetadata =
                input.metadata ?: run {
                    if (Logger.isLoggable(Log.ERROR, "CXCP")) {
                        Log.e("CXCP", "Failed to enable quirks: camera metadata injection failed")
                    }
                    return@build CameraQuirks(quirks)
                }
            // The same metadata object serves two roles: as cameraMetadata for the legacy-level
            // checks, and, cast to CameraCharacteristicsReader, for LENS_FACING lookups. The cast
            // throws if the object is not a reader.
            val cameraProvider = cameraMetadata as CameraCharacteristicsReader
            val manufacturer = Build.MANUFACTURER
            val brand = Build.BRAND
            val model = Build.MODEL
            val device = Build.DEVICE
            // The model is normalised once into upper and lower case. Each table lookup below uses
            // one of the two forms, so entries in a table must match the case that its check uses.
            val upperCase = model.uppercase()
            val lowerCase = model.lowercase()
            
            // 0. AeFpsRangeLegacyQuirk
            val isAeFpsRangeQuirkDetected = CameraCharacteristicUtils.isLegacyDevice(cameraMetadata)
            // Every quirk follows the same pattern: compute a detection flag from device and
            // camera facts, then settings.shouldEnable decides from that flag and the quirk class
            // whether the quirk is added.
            if (settings.shouldEnable(AeFpsRangeLegacyQuirk::class.java, isAeFpsRangeQuirkDetected)) {
                quirks.add(AeFpsRangeLegacyQuirk(cameraMetadata))
            }
            
            // 1. AfRegionFlipHorizontallyQuirk
            val isAfRegionFlipHorizontallyQuirkDetected =
                (manufacturer.equals("Samsung", ignoreCase = true) || brand.equals("Samsung", ignoreCase = true)) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_FRONT
            // In these facing checks ?: binds tighter than ==, so a missing LENS_FACING becomes
            // -1. That value equals neither LENS_FACING_FRONT (0) nor LENS_FACING_BACK (1), so the
            // quirk is not detected. A front camera (0) on an API 32 device of the named maker
            // gives true, since 32 is below TIRAMISU (33).
            if (settings.shouldEnable(AfRegionFlipHorizontallyQuirk::class.java, isAfRegionFlipHorizontallyQuirkDetected)) {
                quirks.add(AfRegionFlipHorizontallyQuirk())
            }
            
            // 2. AspectRatioLegacyApi21Quirk
            CameraCharacteristicUtils.isLegacyDevice(cameraMetadata)
            val isAspectRatioLegacyApi21QuirkDetected = false
            // The detection flag here is the constant false, so whether the quirk is added rests
            // on shouldEnable alone; the same holds for checks 5, 6, 8 and 17.
            if (settings.shouldEnable(AspectRatioLegacyApi21Quirk::class.java, isAspectRatioLegacyApi21QuirkDetected)) {
                quirks.add(AspectRatioLegacyApi21Quirk())
            }
            
            // 3. CamcorderProfileResolutionQuirk
            val isCamcorderProfileResolutionQuirkDetected = CameraCharacteristicUtils.isLegacyDevice(cameraMetadata)
            if (settings.shouldEnable(CamcorderProfileResolutionQuirk::class.java, isCamcorderProfileResolutionQuirkDetected)) {
                // Unlike the others, this quirk is constructed with input.profileInfo rather than
                // with no arguments.
                quirks.add(CamcorderProfileResolutionQuirk(input.profileInfo))
            }
            
            // 4. CameraNoResponseWhenEnablingFlashQuirk
            val isCameraNoResponseWhenEnablingFlashQuirkDetected =
                CameraNoResponseWhenEnablingFlashQuirk.a.contains(
                    upperCase
                ) && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_BACK
            // The table is checked against the upper-cased model, and only a back-facing camera
            // qualifies.
            if (settings.shouldEnable(CameraNoResponseWhenEnablingFlashQuirk::class.java, isCameraNoResponseWhenEnablingFlashQuirkDetected)) {
                quirks.add(CameraNoResponseWhenEnablingFlashQuirk())
            }
            
            // 5. CaptureSessionStuckQuirk
            val isCaptureSessionStuckQuirkDetected = false
            if (settings.shouldEnable(CaptureSessionStuckQuirk::class.java, isCaptureSessionStuckQuirkDetected)) {
                quirks.add(CaptureSessionStuckQuirk())
            }
            
            // 6. CloseCaptureSessionOnVideoQuirk
            val isCloseCaptureSessionOnVideoQuirkDetected = true
            // The detection flag is the constant true here, so the quirk is offered as detected on
            // every device.
            if (settings.shouldEnable(CloseCaptureSessionOnVideoQuirk::class.java, isCloseCaptureSessionOnVideoQuirkDetected)) {
                quirks.add(CloseCaptureSessionOnVideoQuirk())
            }
            
            // 7. ConfigureSurfaceToSecondarySessionFailQuirk
            val isConfigureSurfaceToSecondarySessionFailQuirkDetected =
                CameraCharacteristicUtils.isLegacyDevice(cameraMetadata)
            if (settings.shouldEnable(ConfigureSurfaceToSecondarySessionFailQuirk::class.java, isConfigureSurfaceToSecondarySessionFailQuirkDetected)) {
                quirks.add(ConfigureSurfaceToSecondarySessionFailQuirk())
            }
            
            // 8. FinalizeSessionOnCloseQuirk
            val isFinalizeSessionOnCloseQuirkDetected = true
            if (settings.shouldEnable(FinalizeSessionOnCloseQuirk::class.java, isFinalizeSessionOnCloseQuirkDetected)) {
                quirks.add(FinalizeSessionOnCloseQuirk())
            }
            
            // 9. FlashTooSlowQuirk
            val isFlashTooSlowQuirkDetected = FlashTooSlowQuirk.a.any{upperCase.startsWith(it)} && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_BACK
            // This check matches by prefix: any table entry that starts the upper-cased model
            // counts. The contains checks test the model itself against their table.
            if (settings.shouldEnable(FlashTooSlowQuirk::class.java, isFlashTooSlowQuirkDetected)) {
                quirks.add(FlashTooSlowQuirk())
            }
            
            // 10. ImageCaptureFailWithAutoFlashQuirk
            val isImageCaptureFailWithAutoFlashQuirkDetected =
                ImageCaptureFailWithAutoFlashQuirk.a.contains(
                    lowerCase
                ) && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_FRONT
            if (settings.shouldEnable(ImageCaptureFailWithAutoFlashQuirk::class.java, isImageCaptureFailWithAutoFlashQuirkDetected)) {
                quirks.add(ImageCaptureFailWithAutoFlashQuirk())
            }
            
            // 11. ImageCaptureFlashNotFireQuirk
            val isImageCaptureFlashNotFireQuirkDetected =
                (ImageCaptureFlashNotFireQuirk.b.contains(
                    lowerCase
                ) && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_FRONT) || ImageCaptureFlashNotFireQuirk.a.contains(
                    lowerCase
                )
            // A match in the first table needs a front camera, while a match in the second table
            // counts for any lens facing, because the parenthesised pair is OR-ed with the bare
            // contains.
            if (settings.shouldEnable(ImageCaptureFlashNotFireQuirk::class.java, isImageCaptureFlashNotFireQuirkDetected)) {
                quirks.add(ImageCaptureFlashNotFireQuirk())
            }
            
            // 12. ImageCaptureWashedOutImageQuirk
            val isImageCaptureWashedOutImageQuirkDetected =
                ImageCaptureWashedOutImageQuirk.a.contains(
                    upperCase
                ) && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_BACK
            if (settings.shouldEnable(ImageCaptureWashedOutImageQuirk::class.java, isImageCaptureWashedOutImageQuirkDetected)) {
                quirks.add(ImageCaptureWashedOutImageQuirk())
            }
            
            // 13. ImageCaptureWithFlashUnderexposureQuirk
            val isImageCaptureWithFlashUnderexposureQuirkDetected =
                ImageCaptureWithFlashUnderexposureQuirk.a.contains(
                    lowerCase
                ) && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_BACK
            if (settings.shouldEnable(ImageCaptureWithFlashUnderexposureQuirk::class.java, isImageCaptureWithFlashUnderexposureQuirkDetected)) {
                quirks.add(ImageCaptureWithFlashUnderexposureQuirk())
            }
            
            // 14. JpegHalCorruptImageQuirk
            val isJpegHalCorruptImageQuirkDetected = JpegHalCorruptImageQuirk.a.contains(device.lowercase())
            // This check uses Build.DEVICE, lower-cased, rather than the model.
            if (settings.shouldEnable(JpegHalCorruptImageQuirk::class.java, isJpegHalCorruptImageQuirkDetected)) {
                quirks.add(JpegHalCorruptImageQuirk())
            }
            
            // 15. JpegCaptureDownsizingQuirk
            val isJpegCaptureDownsizingQuirkDetected =
                JpegCaptureDownsizingQuirk.b.contains(
                    lowerCase
                ) && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_FRONT
            if (settings.shouldEnable(JpegCaptureDownsizingQuirk::class.java, isJpegCaptureDownsizingQuirkDetected)) {
                // This quirk is added by name without a constructor call, so the same object is
                // added every time.
                quirks.add(JpegCaptureDownsizingQuirk)
            }
            
            // 16. PreviewOrientationIncorrectQuirk
            val isPreviewOrientationIncorrectQuirkDetected =
                CameraCharacteristicUtils.isLegacyDevice(cameraMetadata)
            if (settings.shouldEnable(PreviewOrientationIncorrectQuirk::class.java, isPreviewOrientationIncorrectQuirkDetected)) {
                quirks.add(PreviewOrientationIncorrectQuirk())
            }
            
            // 17. TextureViewIsClosedQuirk
            val isTextureViewIsClosedQuirkDetected = false
            if (settings.shouldEnable(TextureViewIsClosedQuirk::class.java, isTextureViewIsClosedQuirkDetected)) {
                quirks.add(TextureViewIsClosedQuirk())
            }
            
            // 18. TorchFlashRequiredFor3aUpdateQuirk
            val isTorchFlashRequiredFor3aUpdateQuirkDetected =
                TorchFlashRequiredFor3aUpdateQuirk.a.any{it==upperCase} && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_FRONT
            // Here any with == is an exact, case-sensitive comparison against the upper-cased
            // model.
            if (settings.shouldEnable(TorchFlashRequiredFor3aUpdateQuirk::class.java, isTorchFlashRequiredFor3aUpdateQuirkDetected)) {
                quirks.add(TorchFlashRequiredFor3aUpdateQuirk())
            }
            
            // 19. YuvImageOnePixelShiftQuirk
            val isYuvImageOnePixelShiftQuirkDetected =
                (manufacturer.equals("Motorola", ignoreCase = true) || brand.equals(
                    "Motorola",
                    ignoreCase = true
                )) && model.equals("MotoG3", ignoreCase = true) || (manufacturer.equals(
                    "Samsung",
                    ignoreCase = true
                ) || brand.equals("Samsung", ignoreCase = true)) && model.equals(
                    "SM-G532F",
                    ignoreCase = true
                ) || (manufacturer.equals("Samsung", ignoreCase = true) || brand.equals(
                    "Samsung",
                    ignoreCase = true
                )) && model.equals("SM-J700F", ignoreCase = true) || (manufacturer.equals("Samsung", ignoreCase = true) || brand.equals(
                    "Samsung",
                    ignoreCase = true
                )) && model.equals("SM-A920F", ignoreCase = true) || (manufacturer.equals(
                    "Samsung",
                    ignoreCase = true
                ) || brand.equals("Samsung", ignoreCase = true)) && model.equals(
                    "SM-J415F",
                    ignoreCase = true
                ) || (manufacturer.equals("Xiaomi", ignoreCase = true) || brand.equals(
                    "Xiaomi",
                    ignoreCase = true
                )) && model.equals("Mi A1", ignoreCase = true)
            // Each maker test is paired with its own model through &&, which binds tighter than
            // ||. A device matches only when its manufacturer or brand and its model both agree
            // with one pair, and the model comparisons ignore case.
            if (settings.shouldEnable(YuvImageOnePixelShiftQuirk::class.java, isYuvImageOnePixelShiftQuirkDetected)) {
                quirks.add(YuvImageOnePixelShiftQuirk())
            }
            
            // 20. PreviewStretchWhenVideoCaptureIsBoundQuirk
            val isPreviewStretchWhenVideoCaptureIsBoundQuirkDetected =
                (manufacturer.equals("Huawei", ignoreCase = true) || brand.equals(
                    "Huawei",
                    ignoreCase = true
                )) && model.equals("HUAWEI ALE-L04", ignoreCase = true) || (manufacturer.equals(
                    "Samsung",
                    ignoreCase = true
                ) || brand.equals("Samsung", ignoreCase = true)) && model.equals(
                    "sm-j320f",
                    ignoreCase = true
                ) || (manufacturer.equals("Samsung", ignoreCase = true) || brand.equals(
                    "Samsung",
                    ignoreCase = true
                )) && model.equals("sm-j700f", ignoreCase = true) || (manufacturer.equals(
                    "Samsung",
                    ignoreCase = true
                ) || brand.equals("Samsung", ignoreCase = true)) && model.equals(
                    "sm-j111f",
                    ignoreCase = true
                ) || (manufacturer.equals("Oppo", ignoreCase = true) || brand.equals(
                    "Oppo",
                    ignoreCase = true
                )) && model.equals("A37F", ignoreCase = true) || (manufacturer.equals(
                    "Samsung",
                    ignoreCase = true
                ) || brand.equals("Samsung", ignoreCase = true)) && model.equals(
                    "sm-j510fn",
                    ignoreCase = true
                )
            // As above, model strings are compared ignoring case, so the mixed casing of the
            // listed models does not matter.
            if (settings.shouldEnable(PreviewStretchWhenVideoCaptureIsBoundQuirk::class.java, isPreviewStretchWhenVideoCaptureIsBoundQuirkDetected)) {
                quirks.add(PreviewStretchWhenVideoCaptureIsBoundQuirk())
            }
            
            // 21. PreviewDelayWhenVideoCaptureIsBoundQuirk
            val isPreviewDelayWhenVideoCaptureIsBoundQuirkDetected =
                (manufacturer.equals("Huawei", ignoreCase = true) || brand.equals(
                    "Huawei",
                    ignoreCase = true
                ))
            // Only the maker is tested here, so every model from that maker is detected.
            if (settings.shouldEnable(PreviewDelayWhenVideoCaptureIsBoundQuirk::class.java, isPreviewDelayWhenVideoCaptureIsBoundQuirkDetected)) {
                quirks.add(PreviewDelayWhenVideoCaptureIsBoundQuirk())
            }
            
            // 22. QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk
            val isQuickSuccessiveImageCaptureFailsRepeatingRequestQuirkDetected =
                (manufacturer.equals("Samsung", ignoreCase = true) || brand.equals(
                    "Samsung",
                    ignoreCase = true
                )) && CameraCharacteristicUtils.isLegacyDevice(
                    cameraMetadata
                )
            // Both the maker match and a legacy hardware level are required.
            if (settings.shouldEnable(QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk::class.java, isQuickSuccessiveImageCaptureFailsRepeatingRequestQuirkDetected)) {
                quirks.add(QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk())
            }
            
            // 23. ImageCaptureFailedWhenVideoCaptureIsBoundQuirk
            val isImageCaptureFailedWhenVideoCaptureIsBoundQuirkDetected =
                VendorChecks.isAffectedDeviceOne() || VendorChecks.isAffectedDeviceTwo() || VendorChecks.isAffectedDeviceFour() || VendorChecks.isAffectedDeviceThree() || ("pixel 4 xl".equals(
                    model,
                    ignoreCase = true
                ) && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) || ((manufacturer.equals(
                    "Motorola",
                    ignoreCase = true
                ) || brand.equals("Motorola", ignoreCase = true)) && model.equals(
                    "moto e13",
                    ignoreCase = true
                )) || ((manufacturer.equals("Samsung", ignoreCase = true) || brand.equals(
                    "Samsung",
                    ignoreCase = true
                )) && (device.equals("gta8", ignoreCase = true) || device.equals(
                    "gta8wifi",
                    ignoreCase = true
                ))) || ((manufacturer.equals(
                    "Samsung",
                    ignoreCase = true
                ) || brand.equals("Samsung", ignoreCase = true)) && model.startsWith(
                    "SM-A536"
                )) || ModelChecks.isAffectedModel()
            // The SDK_INT == Q term sits inside its own parenthesised pair, so it limits only that
            // one model test. The single startsWith test is case-sensitive, unlike the equals
            // tests.
            if (settings.shouldEnable(ImageCaptureFailedWhenVideoCaptureIsBoundQuirk::class.java, isImageCaptureFailedWhenVideoCaptureIsBoundQuirkDetected)) {
                quirks.add(ImageCaptureFailedWhenVideoCaptureIsBoundQuirk())
            }
            
            // 24. TemporalNoiseQuirk
            val isTemporalNoiseQuirkDetected = "Pixel 8".equals(
                model,
                ignoreCase = true
            ) && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_FRONT
            // The model is compared ignoring case, and only the front lens qualifies.
            if (settings.shouldEnable(TemporalNoiseQuirk::class.java, isTemporalNoiseQuirkDetected)) {
                quirks.add(TemporalNoiseQuirk())
            }
            
            // 25. ImageCaptureFailedForVideoSnapshotQuirk
            val isImageCaptureFailedForVideoSnapshotQuirkDetected =
                ImageCaptureFailedForVideoSnapshotQuirk.a.contains(
                    lowerCase
                ) || ModelChecks.isAffectedModel() || (manufacturer.equals("Huawei", ignoreCase = true) || brand.equals(
                    "Huawei",
                    ignoreCase = true
                )) && model.equals("FIG-LX1", ignoreCase = true)
            // ModelChecks.isAffectedModel also feeds check 23, so a device it matches has both
            // quirks offered to settings.
            if (settings.shouldEnable(ImageCaptureFailedForVideoSnapshotQuirk::class.java, isImageCaptureFailedForVideoSnapshotQuirkDetected)) {
                quirks.add(ImageCaptureFailedForVideoSnapshotQuirk())
            }
            
            // 26. AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk
            val isAbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirkDetected =
                DeviceChecks.isAffectedDevice()
            if (settings.shouldEnable(AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk::class.java, isAbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirkDetected)) {
                quirks.add(AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk())
            }
            
            // 27. UltraWideFlashCaptureUnderexposureQuirk
            val isUltraWideFlashCaptureUnderexposureQuirkDetected =
                UltraWideFlashCaptureUnderexposureQuirk.a.any{lowerCase.startsWith(it)} && cameraProvider.get(CameraCharacteristics.LENS_FACING)?:-1 == CameraMetadata.LENS_FACING_BACK
            // Prefix match on the lower-cased model, back camera only. Kind 21 later tests for
            // this same quirk class.
            if (settings.shouldEnable(UltraWideFlashCaptureUnderexposureQuirk::class.java, isUltraWideFlashCaptureUnderexposureQuirkDetected)) {
                quirks.add(UltraWideFlashCaptureUnderexposureQuirk())
            }
            
            val cameraQuirks = CameraQuirks(quirks)
            // The description is logged under the CameraQuirks tag on every build, without the
            // isLoggable check that guards the CXCP logs above.
            Logger.log("CameraQuirks", "camera2 CameraQuirks = " + CameraQuirks.describe(cameraQuirks))
            cameraQuirks
        }
        // Calls get on the holder's supplier each time, so any caching is left to that supplier.
        20 -> (target as ProviderHolder).supplier.get() as StateHolder
        // True only when the source's quirks contain the UltraWideFlashCaptureUnderexposureQuirk
        // Class object passed as the argument.
        21 -> ((target as BinaryMessenger).source as QuirkInput)
            .quirks()
            .contains(UltraWideFlashCaptureUnderexposureQuirk::class.java)
        // The else branch below also takes every kind outside 0 to 22. An unexpected kind such as
        // 99 is therefore treated as a ServiceHolder request and fails at the cast if target is
        // anything else.
        22 -> (target as StateHolder).supplier.get() as ConnectionState
        else -> (target as ServiceHolder).supplier.get() as Provider
    }
}

/*
 * Applies one section of a remote config map to the replay options, with the section chosen by
 * which constructor built the handler. The replay branch writes capture, sampling, throttling and
 * screenshot settings, clamping numeric values into fixed ranges. It then posts a ClipboardImage
 * task to the recorder's handler. The other branch updates the error settings and passes the
 * "exceptionSteps" entry on to an ExceptionStepsHandler.
 */
package replay.capture

import config.ReplayOptions
import recording.ColorFormat

/**
 * kind selects the branch in invoke: 0 runs the replay branch and any other value runs the else
 * branch. The two public constructors differ only in argument order, so swapping the arguments
 * swaps the behaviour.
 */
class RemoteConfigHandler private constructor(
    private val kind: Int,
    private val replay: ReplayRecorder,
    private val options: ReplayOptions,
) : (Map<String, Any?>) -> Unit {
    // Applies the session replay part of the remote config.
    constructor(options: ReplayOptions, replay: ReplayRecorder) : this(0, replay, options)

    // Applies the exception capture part of the remote config.
    constructor(replay: ReplayRecorder, options: ReplayOptions) : this(1, replay, options)

    override fun invoke(map: Map<String, Any?>) {
        when (kind) {
            0 -> {
                val settings = options.settings

                // A missing or non-Boolean value resets this to true rather than keeping the
                // previous setting, unlike sampleRate and throttleDelayMs.
                settings.captureTouches = map["captureTouches"] as? Boolean ?: true

                map["sampleRate"]?.let {
                    // A present sampleRate must already be a Double; any other type makes this
                    // cast throw.
                    settings.sampleRate = it as Double
                }

                (map["throttleDelayMs"] as? Number)?.let {
                    // Any Number is accepted and truncated, so 250.9 becomes 250.
                    settings.throttleDelayMs = it.toLong()
                }

                // As with captureTouches, an absent key resets this, here to false.
                settings.verifyScreenshotMaskAlignment = map["verifyScreenshotMaskAlignment"] as? Boolean ?: false

                val cfgScale = (map["screenshotScale"] as? Number)?.toFloat()
                if (cfgScale != null) {
                    // Non-finite values become 1.0 and finite ones are clamped, so 0.05 gives 0.1,
                    // 2.5 gives 1.0 and NaN gives 1.0.
                    settings.screenshotScale = if (cfgScale.isFinite()) cfgScale.coerceIn(0.1f, 1.0f) else 1.0f
                }

                val cfgQuality = (map["screenshotCompressionQuality"] as? Number)?.toInt()
                if (cfgQuality != null) {
                    // A Double is truncated before clamping, so 85.7 gives 85, 150 gives 100 and
                    // -5 gives 0.
                    settings.compressionQuality = cfgQuality.coerceIn(0, 100)
                }

                // Only the exact string "rgb565" selects RGB_565; a missing or different value
                // falls back to ARGB_8888.
                settings.colorMode = if (map["screenshotColorMode"] == "rgb565") ColorFormat.RGB_565 else ColorFormat.ARGB_8888

                // The masking flags are read only when native capture is on, and a null value
                // leaves the earlier setting in place.
                if (options.captureNative) {
                    val captureScreens = map["captureNativeScreens"] as? Boolean ?: false

                    val maskAllTexts = map["maskAllTexts"] as? Boolean
                    if (maskAllTexts != null) {
                        settings.maskAllTexts = maskAllTexts
                    }

                    val maskAllImages = map["maskAllImages"] as? Boolean
                    if (maskAllImages != null) {
                        settings.maskAllImages = maskAllImages
                    }

                    // The code is 0 when native capture and captureNativeScreens are both on, 1
                    // when only native capture is on, and 2 otherwise. It runs later on the
                    // handler, after the settings above are written.
                    if (captureScreens) {
                        replay.handler.post(
                            ClipboardImage(
                                replay,
                                0,
                            ),
                        )
                    } else {
                        replay.handler.post(
                            ClipboardImage(
                                replay,
                                1,
                            ),
                        )
                    }
                } else {
                    replay.handler.post(
                        ClipboardImage(
                            replay,
                            2,
                        ),
                    )
                }
            }
            else -> {
                val errorSettings = options.errorSettings
                // An absent key leaves the setting unchanged, and a present value must be a
                // Boolean or the cast throws.
                map["captureNativeExceptions"]?.let { errorSettings.captureNativeExceptions = it as Boolean }
                map["captureNativeCrashes"]?.let { errorSettings.captureNativeCrashes = it as Boolean }
                // New entries are appended to the existing ones rather than replacing them.
                map["inAppIncludes"]?.let { errorSettings.inAppIncludes.addAll(it as List<String>) }

                ReplayRecorder.applyConfig(map, "exceptionSteps", ExceptionStepsHandler(replay, options, 3))
            }
        }
    }
}

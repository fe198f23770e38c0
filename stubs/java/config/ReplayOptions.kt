// Stand-in for the analytics SDK's replay options (outside library; members called only).
package config

import recording.ColorFormat

class ReplayOptions {
    val settings = Settings()
    var captureNative = false
    val errorSettings = ErrorSettings()

    class Settings {
        var captureTouches = false
        var sampleRate = 0.0
        var throttleDelayMs = 0L
        var verifyScreenshotMaskAlignment = false
        var screenshotScale = 1.0f
        var compressionQuality = 100
        var colorMode = ColorFormat.ARGB_8888
        var maskAllTexts = false
        var maskAllImages = false
    }

    class ErrorSettings {
        var captureNativeExceptions = false
        var captureNativeCrashes = false
        val inAppIncludes: MutableList<String> = ArrayList()
    }
}

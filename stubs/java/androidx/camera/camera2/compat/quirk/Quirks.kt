// Stand-ins for the camera library's device quirks (outside library; names and members called only).
package androidx.camera.camera2.compat.quirk

import androidx.camera.core.impl.Quirk
import inputs.ProfileInfo

/**
 * Every device list in this stub is empty, so a check against one matches no model, unlike the
 * camera library, whose quirk classes hold lists of affected device models.
 */
class AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk : Quirk

class AeFpsRangeLegacyQuirk(metadata: Any?) : Quirk

class AfRegionFlipHorizontallyQuirk : Quirk

class AspectRatioLegacyApi21Quirk : Quirk

class CamcorderProfileResolutionQuirk(@JvmField val a: ProfileInfo) : Quirk

class CameraNoResponseWhenEnablingFlashQuirk : Quirk {
    companion object {
        @JvmField val a: List<String> = emptyList()
    }
}

class CaptureSessionStuckQuirk : Quirk

class CloseCaptureSessionOnVideoQuirk : Quirk

class ConfigureSurfaceToSecondarySessionFailQuirk : Quirk

class FinalizeSessionOnCloseQuirk : Quirk

class FlashTooSlowQuirk : Quirk {
    companion object {
        @JvmField val a: List<String> = emptyList()
    }
}

class ImageCaptureFailWithAutoFlashQuirk : Quirk {
    companion object {
        @JvmField val a: List<String> = emptyList()
    }
}

class ImageCaptureFailedForVideoSnapshotQuirk : Quirk {
    companion object {
        @JvmField val a: List<String> = emptyList()
    }
}

class ImageCaptureFailedWhenVideoCaptureIsBoundQuirk : Quirk

class ImageCaptureFlashNotFireQuirk : Quirk {
    companion object {
        @JvmField val a: List<String> = emptyList()
        @JvmField val b: List<String> = emptyList()
    }
}

class ImageCaptureWashedOutImageQuirk : Quirk {
    companion object {
        @JvmField val a: List<String> = emptyList()
    }
}

class ImageCaptureWithFlashUnderexposureQuirk : Quirk {
    companion object {
        @JvmField val a: List<String> = emptyList()
    }
}

object JpegCaptureDownsizingQuirk : Quirk {
    @JvmField val b: List<String> = emptyList()
}

class JpegHalCorruptImageQuirk : Quirk {
    companion object {
        @JvmField val a: List<String> = emptyList()
    }
}

class PreviewDelayWhenVideoCaptureIsBoundQuirk : Quirk

class PreviewOrientationIncorrectQuirk : Quirk

class PreviewStretchWhenVideoCaptureIsBoundQuirk : Quirk

class QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk : Quirk

class TemporalNoiseQuirk : Quirk

class TextureViewIsClosedQuirk : Quirk

class TorchFlashRequiredFor3aUpdateQuirk : Quirk {
    companion object {
        @JvmField val a: List<String> = emptyList()
    }
}

class UltraWideFlashCaptureUnderexposureQuirk : Quirk {
    companion object {
        @JvmField val a: List<String> = emptyList()
    }
}

class YuvImageOnePixelShiftQuirk : Quirk

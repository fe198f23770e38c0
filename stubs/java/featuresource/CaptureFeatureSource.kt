// Stand-in for the camera library's capture-feature source (outside library; members called only).
package featuresource

import feature.CaptureFeature

interface CaptureFeatureSource {
    fun feature(): CaptureFeature
}

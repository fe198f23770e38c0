// Stand-in for the camera library's capture-feature kinds (outside library; the values the code names).
package feature

enum class CaptureFeature { DYNAMIC_RANGE, FPS_RANGE, VIDEO_STABILIZATION, IMAGE_FORMAT, RECORDING_QUALITY }

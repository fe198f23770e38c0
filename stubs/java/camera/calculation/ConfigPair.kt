// Stand-in for the camera library's use-case config pair (outside library; members called only).
package camera.calculation

import androidx.camera.core.impl.UseCaseConfig

class ConfigPair(@JvmField val extendedConfig: UseCaseConfig<*>?, @JvmField val cameraConfig: UseCaseConfig<*>?)

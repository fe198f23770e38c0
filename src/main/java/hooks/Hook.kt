package hooks

import io.flutter.view.TextureRegistry

/** Surface callback of the camera preview producer; the surface stays the one handed out. */
class Hook(val kind: Int, val target: Any?) : TextureRegistry.SurfaceProducer.Callback

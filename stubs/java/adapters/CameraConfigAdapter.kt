// Stand-in for the camera library's config adapter (outside library; constructor called only).
package adapters

class CameraConfigAdapter(config: Any?)

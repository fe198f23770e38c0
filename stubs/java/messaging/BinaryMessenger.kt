// Stand-in for the camera library's quirk-source messenger (outside library; not the engine's BinaryMessenger; members called only).
package messaging

class BinaryMessenger(@JvmField val source: Any?)

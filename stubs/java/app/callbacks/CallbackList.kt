// Stand-in for the camera library's state-callback list (outside library; members called only).
package app.callbacks

class CallbackList(@JvmField val callbacks: List<*>)

// Stand-in for the camera library's defaults holder (outside library; members called only).
package v

object DefaultsHolder {
    @JvmField val clipboard: Any? = null
}

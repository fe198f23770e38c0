// Stand-in for the url_launcher plugin's message API (outside library; members called only).
package app.daldaro.bridge

object UrlLauncherApi {
    val codec: Any? = null
}

class UrlLauncherApiHandler(launcher: C1.b_2, kind: Int)

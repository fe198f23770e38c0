// Stand-in for the HTTP client's media-type parser (outside library; members called only).
package app.daldaro.device

object ContentTypes {
    fun parse(value: String): Any? = value.trim()
}

// Stand-in for the analytics SDK's log record (outside library; members called only).
package logs

class LogRecord(
    val distinctId: String?,
    val sessionId: String?,
    val screenName: String?,
    val appState: String?,
    val featureFlags: Collection<*>,
    val attributes: Map<String, Any>,
    val timeUnixNano: String,
    val observedTimeUnixNano: String,
    val severity: Severity,
    val body: String?,
    val traceId: String?,
    val spanId: String?,
    val flags: Number?,
) {
    class Severity(private val number: Int, private val text: String) {
        fun number(): Int = number

        fun text(): String = text
    }
}

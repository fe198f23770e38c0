// Stand-in for the analytics SDK's logcat recording (outside library; members called only).
package recording

import config.SdkOptions
import session.ReplayClient
import java.util.Calendar

class LogcatIntegration {
    var isRunning = false
    val replayClient: ReplayClient? = null
    val config = SdkOptions()
}

class LogcatParser {
    // Reads the "threadtime" line layout: MM-DD HH:MM:SS.mmm PID TID LEVEL TAG: message.
    fun parse(line: String): Entry? {
        val match = LINE.matchEntire(line) ?: return null
        val v = match.groupValues
        val timestamp = Calendar.getInstance()
        timestamp.set(Calendar.MONTH, v[1].toInt() - 1)
        timestamp.set(Calendar.DAY_OF_MONTH, v[2].toInt())
        timestamp.set(Calendar.HOUR_OF_DAY, v[3].toInt())
        timestamp.set(Calendar.MINUTE, v[4].toInt())
        timestamp.set(Calendar.SECOND, v[5].toInt())
        timestamp.set(Calendar.MILLISECOND, v[6].toInt())
        return Entry(v[7], v[8], v[9], timestamp)
    }

    class Entry(val level: Any, val tag: CharSequence?, val message: CharSequence?, val timestamp: Calendar?)

    private companion object {
        val LINE = Regex("""(\d\d)-(\d\d)\s+(\d\d):(\d\d):(\d\d)\.(\d{3})\s+\d+\s+\d+\s+([VDIWEFA])\s+(.*?)\s*: ?(.*)""")
    }
}

// Stand-in for the analytics SDK's charset defaults (outside library; members called only).
package text

import java.nio.charset.Charset

object CharsetDefaults {
    val charset: Charset = Charsets.UTF_8
}

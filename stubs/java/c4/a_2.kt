// Stand-in for the analytics SDK's charset constants (outside library; fields used only).
package c4

import java.nio.charset.Charset

object a_2 {
    @JvmField val a: Charset = Charsets.UTF_8
}

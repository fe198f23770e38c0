// Stand-in for the emoji library's metadata parser (outside library): the mapped bytes stand for
// the parsed metadata.
package app.daldaro.device

import java.nio.MappedByteBuffer

object MetadataParser {
    fun parse(buffer: MappedByteBuffer): Any = buffer
}

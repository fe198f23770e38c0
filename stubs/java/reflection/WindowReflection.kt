// Stand-in for a library's reflective window lookup (outside library): no hidden members are
// reachable here, so both lookups are absent.
package reflection

import java.lang.reflect.Field

object WindowReflection {
    val decorViewClass: Class<*>? = null
    val windowField: Field? = null
}

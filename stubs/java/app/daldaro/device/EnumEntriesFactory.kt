// Stand-in for the Kotlin runtime's enum entries factory (outside library; members called only).
package app.daldaro.device

import enums.EnumEntries

object EnumEntriesFactory {
    @JvmStatic
    fun create(entries: Array<Enum<*>>): EnumEntries = object : EnumEntries {}
}

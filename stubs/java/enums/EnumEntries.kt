// Stand-in for the Kotlin runtime's enum entries list (outside library; type only).
package enums

interface EnumEntries

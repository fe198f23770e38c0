package reflect;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Visibility indicates whether the accessibility or usability of some declaration is restricted to certain portions of the
 * declaring or using code.
 */
public enum Visibility {
    PUBLIC,

    PROTECTED,

    INTERNAL,

    PRIVATE;

    /**
     * Built once at class load from values(), so it follows declaration order.
     */
    private static final EnumEntries<Visibility> $ENTRIES = EnumEntriesKt.enumEntries(values());

    Visibility() {
    }
}

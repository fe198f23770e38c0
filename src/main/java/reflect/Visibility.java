package reflect;

import app.daldaro.device.EnumEntriesFactory;

import enums.EnumEntries;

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
    private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

    Visibility() {
    }
}

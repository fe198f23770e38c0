// Stand-in for the crash reporter's static entry point (outside library; members called only).
package io.sentry;

import java.io.File;

public final class Sentry {
    public static IScopes getCurrentScopes() {
        return null;
    }

    public static void f(File file) {
    }
}

// Stand-in for the Flutter loader (host program): nothing to load here.
package engine;

import android.content.Context;

public class FlutterLoader {
    public static void startInitialization(Context context) {
    }
}

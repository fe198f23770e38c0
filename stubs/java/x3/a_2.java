// Stand-in: the engine's basic message channel under its minified name. Inert: without the
// plugin's message codec no call reaches it, so a Dart call on its name answers notImplemented.
package x3;

import io.flutter.plugin.common.BinaryMessenger;

public class a_2 {
    public a_2(BinaryMessenger messenger, String name, Object codec) {
    }

    public void g(Object handler) {
    }
}

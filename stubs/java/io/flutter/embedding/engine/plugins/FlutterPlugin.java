// Stand-in for the Flutter engine's plugin binding (host program).
package io.flutter.embedding.engine.plugins;

import android.content.Context;
import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    final class FlutterPluginBinding {
        public final Context a;
        public final BinaryMessenger b;

        public FlutterPluginBinding(Context context, BinaryMessenger messenger) {
            this.a = context;
            this.b = messenger;
        }
    }
}

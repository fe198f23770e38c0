// Stand-in: the engine's plugin interface under its minified name.
package u3;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public interface a_2 {
    void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding);
}

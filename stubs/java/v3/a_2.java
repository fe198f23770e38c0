// Stand-in: the engine's activity-aware plugin interface under its minified name.
package v3;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public interface a_2 {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();

    void onDetachedFromActivityForConfigChanges();
}

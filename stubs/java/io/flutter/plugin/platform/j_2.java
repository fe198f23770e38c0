// Stand-in: an engine platform view type under its minified name.
package io.flutter.plugin.platform;

public class j_2 {
    public void d(boolean flag) {
    }
}

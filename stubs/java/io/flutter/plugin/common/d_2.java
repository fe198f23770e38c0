// Stand-in: the engine's method call handler under its minified name.
package io.flutter.plugin.common;

public interface d_2 extends MethodChannel.MethodCallHandler {
}

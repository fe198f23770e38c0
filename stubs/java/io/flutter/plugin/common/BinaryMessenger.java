// Stand-in for the Flutter engine's messenger (host program): routes calls by channel name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, String method, Object arguments, MethodChannel.Result reply);
}

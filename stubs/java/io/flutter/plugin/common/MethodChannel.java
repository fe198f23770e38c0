// Stand-in for the Flutter engine's method channel (host program); values pass as plain Java objects.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, method, arguments, callback);
    }

    public interface Result extends a_2 {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();

        default void a() { notImplemented(); }

        default void b(String code, String message, Object details) { error(code, message, details); }

        default void c(Object result) { success(result); }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}

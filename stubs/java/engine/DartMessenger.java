// Stand-in for the Flutter engine's messenger (host program). Dart -> Android: dispatch() calls the
// handler set on the channel; Android -> Dart: send() reaches the DartSide that the driver (the
// start example or a test) sets, else the reply is notImplemented.
package engine;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.ConcurrentHashMap;

public class DartMessenger implements BinaryMessenger {
    public interface DartSide {
        void onInvoke(String channel, String method, Object arguments, MethodChannel.Result reply);
    }

    private final ConcurrentHashMap<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;

    public void setDartSide(DartSide side) {
        dartSide = side;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    public void dispatch(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (Exception e) {
            reply.error("error", e.getMessage(), null);
        }
    }

    @Override
    public void send(String channel, String method, Object arguments, MethodChannel.Result reply) {
        DartSide side = dartSide;
        if (side != null) side.onInvoke(channel, method, arguments, reply);
        else if (reply != null) reply.notImplemented();
    }
}

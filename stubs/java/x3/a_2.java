// Stand-in: the engine's basic message channel under its minified name (host program). A message is
// the list of arguments that the Dart side sends; the handler answers it through the reply.
package x3;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class a_2 {
    public interface MessageHandler {
        void onMessage(Object message, MethodChannel.Result reply);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public a_2(BinaryMessenger messenger, String name, Object codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void g(MessageHandler handler) {
        messenger.setMethodCallHandler(name, handler == null ? null : (call, reply) -> handler.onMessage(call.arguments, reply));
    }
}

// Stand-in for the Flutter engine's Dart executor (host program).
package engine;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.List;

public class DartExecutor {
    private final DartMessenger messenger;
    private volatile boolean executing;

    DartExecutor(DartMessenger messenger) {
        this.messenger = messenger;
    }

    public boolean isExecutingDart() {
        return executing;
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint, List<String> arguments) {
        executing = true;
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}

// Stand-in for the Flutter engine cache (host program): a process-wide map of engines by id.
package engine;

import java.util.HashMap;
import java.util.Map;

public class EngineCache {
    private static final EngineCache INSTANCE = new EngineCache();
    private final Map<String, CachedEngine> engines = new HashMap<>();

    public static EngineCache getInstance() {
        return INSTANCE;
    }

    public synchronized CachedEngine get(String id) {
        return engines.get(id);
    }

    public synchronized void put(String id, CachedEngine engine) {
        engines.put(id, engine);
    }
}

// Stand-in for a Flutter engine (host program): one messenger and one texture renderer.
package engine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import io.flutter.view.TextureRegistry;
import java.util.concurrent.atomic.AtomicLong;

public class CachedEngine {
    private final DartExecutor dartExecutor = new DartExecutor(new DartMessenger());
    private final TextureRegistry renderer = new Renderer();

    public CachedEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }

    private static final class Renderer implements TextureRegistry {
        private final AtomicLong nextId = new AtomicLong();

        @Override
        public SurfaceProducer createSurfaceProducer(SurfaceLifecycle lifecycle) {
            return new Producer(nextId.incrementAndGet());
        }
    }

    private static final class Producer implements TextureRegistry.SurfaceProducer {
        private final long id;
        private int width;
        private int height;
        private Surface surface;

        Producer(long id) {
            this.id = id;
        }

        @Override public long id() { return id; }

        @Override public synchronized void release() {
            if (surface != null) surface.release();
            surface = null;
        }

        @Override public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override public int getWidth() { return width; }

        @Override public int getHeight() { return height; }

        @Override public synchronized Surface getSurface() {
            if (surface == null) surface = new Surface(new SurfaceTexture((int) id));
            return surface;
        }

        @Override public boolean handlesCropAndRotation() { return false; }

        @Override public void setCallback(Callback callback) {
        }
    }
}

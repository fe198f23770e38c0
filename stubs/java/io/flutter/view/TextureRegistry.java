// Stand-in for the Flutter engine's texture registry (host program).
package io.flutter.view;

import android.view.Surface;

public interface TextureRegistry {
    SurfaceProducer createSurfaceProducer(SurfaceLifecycle lifecycle);

    enum SurfaceLifecycle { manual, resetInBackground }

    interface SurfaceProducer {
        long id();

        void release();

        void setSize(int width, int height);

        int getWidth();

        int getHeight();

        Surface getSurface();

        boolean handlesCropAndRotation();

        void setCallback(Callback callback);

        interface Callback {
            default void onSurfaceAvailable() {}

            default void onSurfaceCleanup() {}
        }
    }
}

/*
 * Singleton bridge to the native screen-frame pipeline, loaded with the shared native library.
 * Screen geometry and lock state are passed to native code as standalone settings. Frames go
 * through a session: open returns a handle, push sends a byte buffer with a length, timestamp and
 * orientation, and status queries the session. Errors from any native call are logged; the setters
 * then return silently, open yields 0, and push and status yield Long.MIN_VALUE.
 */
package app.daldaro.client.mirror;

import core.Failure;

import app.daldaro.device.ErrorLogger;

public final class ScreenFrameSink {

    public static final ScreenFrameSink INSTANCE = new ScreenFrameSink();

    static {
        System.loadLibrary("daldaro_native");
    }

    private final native void nativeGeometry(int left, int top, int width, int height);

    private final native void nativeLocked(boolean locked);

    private final native long nativeOpen();

    private final native long nativePush(long session, byte[] bytes, int length, long timestampNs, int orientation);

    private final native long nativeStatus(long session);

    public final void setGeometry(int left, int top, int width, int height) {
        try {
            nativeGeometry(left, top, width, height);
        } catch (Throwable th) {
            ErrorLogger.toFailure(th);
        }
    }

    public final void setLocked(boolean locked) {
        try {
            nativeLocked(locked);
        } catch (Throwable th) {
            ErrorLogger.toFailure(th);
        }
    }

    public final long open() {
        Object result;
        try {
            result = nativeOpen();
        } catch (Throwable th) {
            result = ErrorLogger.toFailure(th);
        }
        if (result instanceof Failure) {
            result = 0L;
        }
        return ((Number) result).longValue();
    }

    /**
     * The length is passed separately from the array and forwarded unchanged to native code.
     */
    public final long push(long session, byte[] bytes, int length, long timestampNs, int orientation) {
        Object result;
        try {
            result = nativePush(session, bytes, length, timestampNs, orientation);
        } catch (Throwable th) {
            result = ErrorLogger.toFailure(th);
        }
        if (result instanceof Failure) {
            result = Long.MIN_VALUE;
        }
        return ((Number) result).longValue();
    }

    public final long status(long session) {
        Object result;
        try {
            result = nativeStatus(session);
        } catch (Throwable th) {
            result = ErrorLogger.toFailure(th);
        }
        if (result instanceof Failure) {
            result = Long.MIN_VALUE;
        }
        return ((Number) result).longValue();
    }
}

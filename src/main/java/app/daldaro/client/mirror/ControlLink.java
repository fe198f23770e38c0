/*
 * Singleton bridge to native control handling for mirroring. Besides opening a session, it reports
 * availability and typing state to native code and takes control data for a session into a
 * caller-supplied buffer. Failures are logged and swallowed: the setters return normally, open
 * returns 0 and take returns -1.
 */
package app.daldaro.client.mirror;

import core.Failure;

import app.daldaro.device.ErrorLogger;

public final class ControlLink {

    public static final ControlLink INSTANCE = new ControlLink();

    static {
        System.loadLibrary("daldaro_native");
    }

    private final native void nativeAvailable(boolean value);

    private final native long nativeOpen();

    private final native int nativeTake(long session, boolean inputRemote, int waitMs, byte[] out);

    private final native void nativeTyping(boolean active);

    public final void setAvailable(boolean value) {
        try {
            nativeAvailable(value);
        } catch (Throwable th) {
            ErrorLogger.toFailure(th);
        }
    }

    public final void setTyping(boolean active) {
        try {
            nativeTyping(active);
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

    public final int take(long session, boolean inputRemote, byte[] out) {
        Object result;
        try {
            // The wait is fixed at 100 (the waitMs argument), so callers cannot choose a longer or
            // shorter wait.
            result = nativeTake(session, inputRemote, 100, out);
        } catch (Throwable th) {
            result = ErrorLogger.toFailure(th);
        }
        if (result instanceof Failure) {
            result = -1;
        }
        return ((Number) result).intValue();
    }
}

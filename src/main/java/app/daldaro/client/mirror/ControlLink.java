package app.daldaro.client.mirror;

import core.Failure;

import app.daldaro.device.ErrorLogger;

public final class ControlLink {

    public static final ControlLink INSTANCE = new ControlLink();

    static {
        System.loadLibrary("daldaro_native");
    }

    private final native void nativeAvailable(boolean z);

    private final native long nativeOpen();

    private final native int nativeTake(long j, boolean z, int i, byte[] bArr);

    private final native void nativeTyping(boolean z);

    /**
     * Failures are logged and swallowed, so the caller gets no sign the flag was not set.
     */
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
        Object b;
        try {
            b = nativeOpen();
        } catch (Throwable th) {
            b = ErrorLogger.toFailure(th);
        }
        // 0 marks a failed open, so it must never be used as a session.
        if (b instanceof Failure) {
            b = 0L;
        }
        return ((Number) b).longValue();
    }

    public final int take(long session, boolean inputRemote, byte[] out) {
        Object b;
        try {
            // The third native argument is always 100; callers cannot change it.
            b = nativeTake(session, inputRemote, 100, out);
        } catch (Throwable th) {
            b = ErrorLogger.toFailure(th);
        }
        if (b instanceof Failure) {
            // -1 marks a failed take.
            b = -1;
        }
        return ((Number) b).intValue();
    }
}

package app.daldaro.client.mirror;

import core.Failure;

import app.daldaro.device.ErrorLogger;

public final class ScreenFrameSink {

    public static final ScreenFrameSink INSTANCE = new ScreenFrameSink();

    static {
        System.loadLibrary("daldaro_native");
    }

    private final native void nativeGeometry(int i, int i2, int i3, int i4);

    private final native void nativeLocked(boolean z);

    private final native long nativeOpen();

    private final native long nativePush(long j, byte[] bArr, int i, long j2, int i2);

    private final native long nativeStatus(long j);

    /**
     * Failures are logged and swallowed; the caller gets no signal.
     */
    public final void setGeometry(int left, int top, int width, int height) {
        try {
            nativeGeometry(left, top, width, height);
        } catch (Throwable th) {
            ErrorLogger.toFailure(th);
        }
    }

    /**
     * Failures are logged and swallowed; the caller gets no signal.
     */
    public final void setLocked(boolean locked) {
        try {
            nativeLocked(locked);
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

    public final long push(long session, byte[] bytes, int length, long timestampNs, int orientation) {
        Object b;
        try {
            b = nativePush(session, bytes, length, timestampNs, orientation);
        } catch (Throwable th) {
            b = ErrorLogger.toFailure(th);
        }
        // Long.MIN_VALUE marks a failed push.
        if (b instanceof Failure) {
            b = -9223372036854775808L;
        }
        return ((Number) b).longValue();
    }

    public final long status(long session) {
        Object b;
        try {
            b = nativeStatus(session);
        } catch (Throwable th) {
            b = ErrorLogger.toFailure(th);
        }
        // Long.MIN_VALUE marks a failed status call, distinct from the 0 used by open.
        if (b instanceof Failure) {
            b = -9223372036854775808L;
        }
        return ((Number) b).longValue();
    }
}

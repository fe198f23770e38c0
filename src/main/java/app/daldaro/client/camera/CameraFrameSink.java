package app.daldaro.client.camera;

import core.Failure;

import app.daldaro.device.ErrorLogger;

/**
 * Each call catches any Throwable, logs it through ErrorLogger and returns a sentinel instead of
 * throwing.
 */
public final class CameraFrameSink {

    public static final CameraFrameSink INSTANCE = new CameraFrameSink();

    static {
        System.loadLibrary("daldaro_native");
    }

    private final native long nativeOpen();

    private final native long nativePush(long j, byte[] bArr, int i, long j2, int i2);

    private final native long nativeStatus(long j);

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

    public final long push(long session, byte[] payload, int emitEpochMs, long timestampNs, int timestampRaw) {
        Object b;
        try {
            b = nativePush(session, payload, emitEpochMs, timestampNs, timestampRaw);
        } catch (Throwable th) {
            b = ErrorLogger.toFailure(th);
        }
        if (b instanceof Failure) {
            // Long.MIN_VALUE marks a failed push.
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
        if (b instanceof Failure) {
            // Long.MIN_VALUE marks a failed status call, distinct from the 0 used by open.
            b = -9223372036854775808L;
        }
        return ((Number) b).longValue();
    }
}

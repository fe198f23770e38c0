package app.daldaro.client.mic;

import core.Failure;

import app.daldaro.device.ErrorLogger;

/**
 * Each call catches any Throwable, logs it through ErrorLogger and returns a sentinel instead of
 * throwing.
 */
public final class MicFrameSink {

    public static final MicFrameSink INSTANCE = new MicFrameSink();

    static {
        System.loadLibrary("daldaro_native");
    }

    private final native long nativeOpen();

    private final native long nativePush(long j, short[] sArr, int i, int i2);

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

    public final long push(long session, short[] samples, int sampleRate, int frameCount) {
        Object b;
        try {
            b = nativePush(session, samples, sampleRate, frameCount);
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

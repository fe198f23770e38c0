/*
 * Singleton bridge to the native microphone pipeline, loading the shared native library on class
 * initialisation. Callers open a session, push sample buffers with their sample rate and frame
 * count, and query status by session handle. Any throwable from a native call goes to the error
 * logger and is replaced by a sentinel: 0 for open, Long.MIN_VALUE for push and status, so no
 * exception reaches the caller.
 */
package app.daldaro.client.mic;

import core.Failure;

import app.daldaro.device.ErrorLogger;

public final class MicFrameSink {

    public static final MicFrameSink INSTANCE = new MicFrameSink();

    static {
        System.loadLibrary("daldaro_native");
    }

    private final native long nativeOpen();

    private final native long nativePush(long session, short[] samples, int sampleRate, int frameCount);

    private final native long nativeStatus(long session);

    public final long open() {
        Object result;
        try {
            result = nativeOpen();
        } catch (Throwable th) {
            result = ErrorLogger.toFailure(th);
        }
        // This check is what turns a logged error into the sentinel; a normal native result passes
        // through unchanged.
        if (result instanceof Failure) {
            result = 0L;
        }
        return ((Number) result).longValue();
    }

    public final long push(long session, short[] samples, int sampleRate, int frameCount) {
        Object result;
        try {
            result = nativePush(session, samples, sampleRate, frameCount);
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

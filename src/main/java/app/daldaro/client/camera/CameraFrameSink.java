/*
 * Wraps the native camera frame pipeline as a singleton, loading the shared native library when
 * the class is initialised. A caller opens a session, pushes frame payloads with their timestamps
 * against the session handle, and polls its status. Each wrapper catches any thrown error, passes
 * it to the error logger and returns a sentinel instead: 0 from open, Long.MIN_VALUE from push and
 * status.
 */
package app.daldaro.client.camera;

import core.Failure;

import app.daldaro.device.ErrorLogger;

public final class CameraFrameSink {

    public static final CameraFrameSink INSTANCE = new CameraFrameSink();

    static {
        System.loadLibrary("daldaro_native");
    }

    private final native long nativeOpen();

    private final native long nativePush(long session, byte[] payload, int emitEpochMs, long timestampNs, int timestampRaw);

    private final native long nativeStatus(long session);

    public final long open() {
        Object result;
        try {
            // Boxed to Object so the same variable can hold either the native result or the
            // logger's failure value.
            result = nativeOpen();
        } catch (Throwable th) {
            result = ErrorLogger.toFailure(th);
        }
        if (result instanceof Failure) {
            result = 0L;
        }
        return ((Number) result).longValue();
    }

    public final long push(long session, byte[] payload, int emitEpochMs, long timestampNs, int timestampRaw) {
        Object result;
        try {
            result = nativePush(session, payload, emitEpochMs, timestampNs, timestampRaw);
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

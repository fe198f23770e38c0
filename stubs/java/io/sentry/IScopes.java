// Stand-in for the crash reporter's scopes (outside library; members called only). Java: callers use both getOptions() and .options.
package io.sentry;

public interface IScopes {
    Object captureProfileChunk(ProfileChunk chunk);

    SentryOptions getOptions();

    void endSession();
}

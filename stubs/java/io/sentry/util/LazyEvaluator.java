// Stand-in for the crash reporter's lazy evaluator (outside library; members called only).
package io.sentry.util;

public class LazyEvaluator<T> {
    public T a() {
        return null;
    }
}

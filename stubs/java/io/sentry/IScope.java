// Stand-in for the crash reporter's scope (outside library; members called only). Java: callers use both getX() and property syntax.
package io.sentry;

import io.sentry.protocol.SentryId;
import java.util.Collection;

public interface IScope {
    void withTransaction(Scope.IWithTransaction callback);

    PropagationContext getPropagationContext();

    void setPropagationContext(PropagationContext context);

    void withPropagationContext(Scope.IWithPropagationContext callback);

    SentryId getReplayId();

    void setReplayId(SentryId replayId);

    void clearTransaction();

    Session getSession();

    ITransaction getTransaction();

    Collection<?> getBreadcrumbs();

    String getScreen();
}

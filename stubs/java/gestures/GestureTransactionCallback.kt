// Stand-in for the crash reporter's gesture transaction callback (outside library; members called only).
package gestures

import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.Scope
import io.sentry.android.core.internal.gestures.g_2

class GestureTransactionCallback(listener: g_2, scope: IScope, transaction: ITransaction) : Scope.IWithTransaction {
    override fun accept(transaction: ITransaction?) {}
}

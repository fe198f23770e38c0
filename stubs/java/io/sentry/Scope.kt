// Stand-in for the crash reporter's scope callbacks and transaction types (outside library; members called only).
package io.sentry

class Scope {
    interface IWithTransaction {
        fun accept(transaction: ITransaction?)
    }

    interface IWithPropagationContext {
        fun accept(context: PropagationContext)
    }
}

interface ScopeCallback {
    fun run(scope: IScope)
}

interface ITransaction

interface A1_2 {
    fun c(span: x1_2)
}

interface K_2 {
    fun f(): Any
}

class G0_2(scope: IScope, context: PropagationContext, kind: Int) : Scope.IWithPropagationContext {
    override fun accept(context: PropagationContext) {}
}

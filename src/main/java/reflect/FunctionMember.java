/*
 * Adds function-specific modifier checks, such as inline, infix and suspend, to a callable member.
 */
package reflect;

import kotlin.Function;

public interface FunctionMember extends CallableMember, Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}

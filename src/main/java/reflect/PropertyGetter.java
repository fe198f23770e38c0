package reflect;

import kotlin.jvm.functions.Function1;

/**
 * A property member that is also a one-argument Kotlin function.
 */
public interface PropertyGetter extends PropertyMember, Function1 {
}

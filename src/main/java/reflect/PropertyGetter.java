/*
 * Joins a Kotlin property with a one-argument function type, without adding members.
 */
package reflect;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public interface PropertyGetter extends KProperty, Function1 {
}

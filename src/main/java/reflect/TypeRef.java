package reflect;

import kotlin.reflect.KAnnotatedElement;

/**
 * Declares nothing beyond what it inherits from KAnnotatedElement.
 */
public interface TypeRef extends KAnnotatedElement {
}

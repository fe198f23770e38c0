// Stand-in for the analytics SDK's JSON field-name annotation (outside library).
package serialization

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonName(val value: String)

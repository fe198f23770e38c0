// Stand-in for the platform's SDK extension versions (outside library): no extensions here.
package sdkext

object SdkExtensions {
    fun extensionVersion(extension: Int): Int = 0
}

// Stand-in for the SDK extension versions under another name (outside library): the platform answers.
package sdkext

object SdkExtensions {
    fun extensionVersion(extension: Int): Int = android.os.ext.SdkExtensions.getExtensionVersion(extension)
}

// Stand-in for the analytics SDK's config interface (outside library; members called only).
package core

interface SdkConfig {
    val sdkName: String
    val sdkVersion: String
    val apiKey: String
}

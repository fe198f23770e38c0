// Stand-in for the analytics SDK's config (outside library; type only).
package D1

class SdkConfig

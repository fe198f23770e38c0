// Stand-in for the HTTP client's config wrapper (outside library; members called only).
package wrappers

class ConfigWrapper(@JvmField val client: Any)

// Stand-in for androidx's lifecycle event under its minified name (outside library).
package androidx.lifecycle

enum class n { ON_PAUSE, ON_STOP }

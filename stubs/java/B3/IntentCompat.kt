// Stand-in for the analytics SDK's package-manager compat helper (outside library; members called only).
package B3

import android.content.pm.PackageManager

object IntentCompat {
    fun packageInfoFlags(): PackageManager.PackageInfoFlags = PackageManager.PackageInfoFlags.of(0)
}

/*
 * Reports whether the platform is API level 33 or later, also accepting a level-32 pre-release
 * build whose codename ranks at or after the target; loading the object first queries several
 * SdkExtensions versions on level 30 and up.
 */
package compat

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

internal object SdkVersions {
  init {
    if (Build.VERSION.SDK_INT >= 30) {
      SdkExtensions.getExtensionVersion(30)
    }
    if (Build.VERSION.SDK_INT >= 30) {
      SdkExtensions.getExtensionVersion(31)
    }
    if (Build.VERSION.SDK_INT >= 30) {
      SdkExtensions.getExtensionVersion(33)
    }
    if (Build.VERSION.SDK_INT >= 30) {
      SdkExtensions.getExtensionVersion(1000000)
    }
  }

  @JvmStatic
  fun isAtLeastTiramisu(): Boolean {
    if (Build.VERSION.SDK_INT >= 33) {
      return true
    }

    // Any level under 32 fails here, so only level-32 builds reach the codename checks.
    if (Build.VERSION.SDK_INT < 32) {
      return false
    }

    val codename = Build.VERSION.CODENAME
    if (codename == "REL") {
      return false
    }

    // Only "BAKLAVA" has a known order; other codenames are compared alphabetically.
    val codenameOrder =
      if (codename.uppercase(Locale.ROOT) == "BAKLAVA") {
        0
      } else {
        null
      }
    val targetOrder =
      if ("Tiramisu".uppercase(Locale.ROOT) == "BAKLAVA") {
        0
      } else {
        null
      }
    if (codenameOrder != null && targetOrder != null) {
      return codenameOrder >= targetOrder
    } else if (codenameOrder == null && targetOrder == null) {
      // With both orders null the codenames are compared as plain strings, so "UPSIDEDOWNCAKE"
      // passes against "TIRAMISU" while "S" does not.
      return codename.uppercase(Locale.ROOT).compareTo("Tiramisu".uppercase(Locale.ROOT)) >= 0
    } else if (codenameOrder != null) {
      return true
    } else {
      return false
    }
  }
}

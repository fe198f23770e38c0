package biometric

import android.hardware.biometrics.BiometricManager

object BiometricAvailability {
    // Called only on API 30 or higher; no manager counts as missing hardware.
    fun status(manager: BiometricManager?): Int =
        manager?.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
        ) ?: BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
}

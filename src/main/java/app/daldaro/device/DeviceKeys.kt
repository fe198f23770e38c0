package app.daldaro.device

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/** The coding session signing keys in AndroidKeyStore. */
object DeviceKeys {
    fun aliasFor(id: String): String = "app.daldaro.coding.v1.$id"

    // EC P-256, usable for 30 minutes after a strong biometric or device credential check.
    fun generateKey(alias: String, strongBox: Boolean) {
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
        generator.initialize(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(true)
                .setUserAuthenticationParameters(
                    1800,
                    KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL
                )
                .setIsStrongBoxBacked(strongBox)
                .build()
        )
        generator.generateKeyPair()
    }

    // Throws UserNotAuthenticatedException outside the authentication window.
    fun sign(id: String, payload: ByteArray): ByteArray {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initSign(keyStore.getKey(aliasFor(id), null) as PrivateKey)
        signature.update(payload)
        return signature.sign()
    }
}

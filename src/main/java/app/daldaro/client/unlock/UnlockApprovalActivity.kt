package app.daldaro.client.unlock

import android.app.Activity
import android.hardware.biometrics.BiometricPrompt
import android.os.Bundle
import android.os.CancellationSignal
import app.daldaro.client.R
import app.unlock.UnlockApproval
import app.unlock.UnlockNotifier
import auth.pending.BiometricAuthCallback
import j3.ChannelHandler
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature

/** Asks for the biometric prompt that signs a pending unlock approval with the unlock key. */
class UnlockApprovalActivity : Activity() {
    val token: String by lazy { intent.getStringExtra("token").orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (UnlockNotifier.pendingApproval?.token != token) {
            finish()
            return
        }
        val signature = runCatching {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            Signature.getInstance("SHA256withECDSA")
                .apply { initSign(keyStore.getKey(ChannelHandler.UNLOCK_KEY, null) as PrivateKey) }
        }.getOrNull()
        if (signature == null) {
            endApproval("unavailable")
            return
        }
        BiometricPrompt.Builder(this)
            .setTitle(getString(R.string.unlock_notification_action))
            .setNegativeButton(getString(android.R.string.cancel), mainExecutor) { _, _ -> endApproval("cancelled") }
            .build()
            .authenticate(BiometricPrompt.CryptoObject(signature), CancellationSignal(), mainExecutor, BiometricAuthCallback(this, 1))
    }

    fun endApproval(code: String) {
        UnlockApproval.endApproval(token, code)
        finish()
    }
}

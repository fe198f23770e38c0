package app.daldaro.client.coding

import android.app.Activity
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Bundle
import android.os.CancellationSignal
import app.daldaro.client.R
import auth.pending.BiometricAuthCallback
import auth.pending.CodingNotifier

/** Shows the prompt that opens a new authentication window for the coding key. */
class CodingAuthActivity : Activity() {
    private var token: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        token = intent.getStringExtra("token")
        // A stale intent (expired or replaced approval) just closes.
        val pending = CodingNotifier.pendingApproval?.takeIf { it.token == token }
        if (pending == null) {
            finish()
            return
        }
        // No CryptoObject: the key is bound to the authentication window, not to this prompt.
        BiometricPrompt.Builder(this)
            .setTitle(getString(R.string.action_review))
            .setDescription(pending.description)
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()
            .authenticate(CancellationSignal(), mainExecutor, BiometricAuthCallback(this, 0))
    }

    fun deliverResult(ok: Boolean) {
        // Only the approval this dialog was opened for is answered; clearing the slot first frees
        // it for the next sign request.
        val pending = CodingNotifier.pendingApproval
        if (pending != null && pending.token == token) {
            CodingNotifier.pendingApproval = null
            pending.done.invoke(ok)
        }
        finish()
    }
}

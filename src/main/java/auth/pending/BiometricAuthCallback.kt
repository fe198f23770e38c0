/*
 * Receives the result of a system biometric prompt and routes it to the activity that opened it,
 * chosen by kind. For kind 0, only success or failure reaches CodingAuthActivity. For any other
 * kind, a success signs the pending unlock approval's data with the prompt's Signature and answers
 * that approval, but only while UnlockNotifier still holds an approval whose token matches the
 * activity's.
 */
package auth.pending

import android.app.Activity
import android.hardware.biometrics.BiometricPrompt
import app.daldaro.client.coding.CodingAuthActivity
import app.daldaro.client.unlock.UnlockApprovalActivity
import app.unlock.UnlockNotifier

/** [kind] 0 serves [CodingAuthActivity]; any other value serves [UnlockApprovalActivity]. */
class BiometricAuthCallback(
    val activity: Activity,
    val kind: Int
) : BiometricPrompt.AuthenticationCallback() {

    /**
     * Every error code ends the flow as a failure. activity must be the class that kind selects,
     * or the cast throws ClassCastException.
     */
    override fun onAuthenticationError(errorCode: Int, message: CharSequence) {
        when (kind) {
            0 -> (activity as CodingAuthActivity).deliverResult(false)
            else -> (activity as UnlockApprovalActivity).endApproval("cancelled")
        }
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        when (kind) {
            0 -> (activity as CodingAuthActivity).deliverResult(true)
            else -> {
                val approval = UnlockNotifier.pendingApproval?.takeIf {
                    it.token == (activity as UnlockApprovalActivity).token
                }
                // With no pending approval, or one for another token, the activity closes without
                // answering anything.
                if (approval == null) {
                    activity.finish()
                    return
                }
                try {
                    // A prompt result without a CryptoObject signature throws here and ends as
                    // sign_failed.
                    val sig = result.cryptoObject?.signature
                        ?: throw IllegalStateException("no_signature")
                    sig.update(approval.data)
                    val token = approval.token
                    val sigBytes = sig.sign()
                    // Answer only if the same approval is still pending.
                    val current = UnlockNotifier.pendingApproval?.takeIf { it.token == token }
                    if (current != null) {
                        val reply = current.result
                        // The approval is cleared before the reply, so the same approval cannot be
                        // answered a second time.
                        UnlockNotifier.pendingApproval = null
                        reply.c(sigBytes)
                    }
                    activity.finish()
                } catch (e: Exception) {
                    (activity as UnlockApprovalActivity).endApproval("sign_failed")
                }
            }
        }
    }
}

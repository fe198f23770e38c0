package googlesignin

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.exceptions.ClearCredentialException

// Ignores both the result and the error.
class NoopResultHandler : CredentialManagerCallback<Void?, ClearCredentialException> {
    override fun onResult(result: Void?) {
    }

    /**
     * A failed clear is dropped, and the caller gets no signal.
     */
    override fun onError(e: ClearCredentialException) {
    }
}

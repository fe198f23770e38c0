/*
 * Turns the outcome of a credential request into exactly one map, passed to eventSink.c. onResult
 * sends {"id_token": token} only when the credential is a CustomCredential of the Google ID token
 * type whose data parses. Anything else sends an "ended" reason with a "detail" text. onError
 * sends the reason matching the exception class.
 */
package googlesignin

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

class GoogleSignInHandler(
    val eventSink: io.flutter.plugin.common.a_2,
) : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    override fun onResult(result: GetCredentialResponse) {
        val credential = result.credential
        val type = credential.type
        // Both the class check and the type string must match; any other credential falls through
        // to the "unavailable" map, with its type named in the detail.
        val isGoogleIdToken = credential is CustomCredential &&
            type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        val idToken = if (isGoogleIdToken) {
            // runCatching turns a parse failure of the credential data into null, so it is
            // reported like an unexpected type instead of being thrown out of the callback.
            runCatching {
                GoogleIdTokenCredential.createFrom(credential.data).idToken
            }.getOrNull()
        } else {
            null
        }
        eventSink.c(
            if (idToken != null) {
                mapOf("id_token" to idToken)
            } else {
                mapOf(
                    "ended" to "unavailable",
                    "detail" to "unexpected credential: $type",
                )
            },
        )
    }

    override fun onError(exception: GetCredentialException) {
        // Cancellation gives "cancelled", a missing stored credential gives "no_account", and
        // every other GetCredentialException gives "unavailable".
        val ended = when (exception) {
            is GetCredentialCancellationException -> "cancelled"
            is NoCredentialException -> "no_account"
            else -> "unavailable"
        }
        // The detail falls back to the exception's simple class name when errorMessage is null.
        eventSink.c(
            mapOf(
                "ended" to ended,
                "detail" to "${exception.type}: ${exception.errorMessage ?: exception.javaClass.simpleName}",
            ),
        )
    }
}

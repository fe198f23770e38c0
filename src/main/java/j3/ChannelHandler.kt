package j3

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.GetCredentialRequest
import app.unlock.PendingSign
import app.unlock.UnlockNotifier
import app.unlock.UnlockScanner
import camera.calculation.DispatchLambda
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import googlesignin.GoogleSignInHandler
import googlesignin.GoogleSignInPlugin
import googlesignin.NoopResultHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.UUID

/** Channel handlers chosen by [kind]: 8 serves Google sign-in, 12 the unlock channel. */
class ChannelHandler(val kind: Int, val target: Any) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            8 -> signIn(target as GoogleSignInPlugin, call, result)
            12 -> unlock(target as UnlockNotifier, call, result)
            else -> result.notImplemented()
        }
    }

    private fun signIn(plugin: GoogleSignInPlugin, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "signIn" -> {
                val id = call.argument<String>("serverClientId")
                val request = GetCredentialRequest.Builder()
                    .addCredentialOption(
                        GetGoogleIdOption.Builder().setServerClientId(id).setFilterByAuthorizedAccounts(false).build()
                    )
                    .build()
                plugin.client.getCredentialAsync(
                    plugin.activity, request, null, plugin.activity.mainExecutor, GoogleSignInHandler(result)
                )
            }
            "signOut" -> {
                plugin.client.clearCredentialStateAsync(
                    ClearCredentialStateRequest(), null, plugin.activity.mainExecutor, NoopResultHandler()
                )
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun unlock(notifier: UnlockNotifier, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "notify" -> {
                val peer = call.argument<String>("peer")
                notifier.showUnlockNotification(peer, call.argument<String>("name") ?: peer)
                result.success(null)
            }
            "approve" -> {
                val data = call.argument<ByteArray>("data")
                val expected: ByteArray = call.argument("expected")
                if (UnlockNotifier.pendingApproval != null) {
                    result.error("busy", "Another approval is open", null)
                    return
                }
                val token = UUID.randomUUID().toString()
                UnlockNotifier.pendingApproval = PendingSign(token, data, result)
                UnlockScanner.startScan(
                    notifier.context, expected, DispatchLambda(N2.TaskRunner(notifier, 9, token), 12, token)
                )
            }
            "createKey" -> {
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                if (!keyStore.containsAlias(UNLOCK_KEY)) {
                    val generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore")
                    generator.initialize(
                        KeyGenParameterSpec.Builder(UNLOCK_KEY, KeyProperties.PURPOSE_SIGN)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .setUserAuthenticationRequired(true)
                            .setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG)
                            .build()
                    )
                    generator.generateKeyPair()
                }
                result.success(keyStore.getCertificate(UNLOCK_KEY).publicKey.encoded)
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        /** Per-use key: each signature needs a biometric prompt through a CryptoObject. */
        const val UNLOCK_KEY = "app.daldaro.unlock.v1"
    }
}

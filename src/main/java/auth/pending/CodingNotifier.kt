/*
 * Serves a Flutter method channel for device-bound coding keys and posts the app's coding-session
 * notifications. Channel calls go through handleCall, which needs a live activity, manages
 * AndroidKeyStore entries and signs payloads. When a key's authentication window has lapsed, the
 * call is parked in the companion's pendingApproval under a fresh token, CodingAuthActivity is
 * launched, and a delayed task is set to release it. createKey admits only hardware-backed keys
 * bound to a 30-minute authentication window. Each notification method builds a per-session launch
 * intent and a locked-screen public version, and posts with the session as tag.
 */
package auth.pending

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyInfo
import android.security.keystore.StrongBoxUnavailableException
import android.security.keystore.UserNotAuthenticatedException
import app.daldaro.client.MainActivity
import app.daldaro.client.R
import app.daldaro.client.coding.CodingAuthActivity
import app.daldaro.client.coding.CodingLaunchActivity
import app.daldaro.device.DeviceKeys
import app.daldaro.device.ErrorLogger
import app.daldaro.device.MediaNotifications
import app.feedback.Dispatcher
import approval.ApprovalCallback
import biometric.BiometricAvailability
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.a_2
import media.MediaNotificationData
import text.TextUtils2
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.util.UUID

class CodingNotifier(
    val context: Context,
    activity: MainActivity?,
    messenger: io.flutter.plugin.common.BinaryMessenger
) {
    /**
     * This is null when the object is built without a MainActivity; handleCall then answers every
     * method with no_window.
     */
    val activity: Activity? = activity

    init {
        // The handler is registered at construction, so calls on app.daldaro/coding can arrive as
        // soon as the object exists; it is a Dispatcher built with this instance.
        MethodChannel(messenger, "app.daldaro/coding").setMethodCallHandler(Dispatcher(0, this))
    }

    /**
     * id, data and label are read only by the methods that need them. requireNotNull makes a
     * missing one throw IllegalArgumentException before any keystore work.
     */
    fun handleCall(method: String, id: String?, data: ByteArray?, label: String?, result: a_2) {
        val activity = this.activity
        // No window: report it instead of leaving Dart waiting.
        if (activity == null) {
            result.b("no_window", "Open DaldaRo", null)
            return
        }
        when (method) {
            "deleteKey" -> {
                val keyId = requireNotNull(id)
                // Loading with null initialises the AndroidKeyStore. Entries live under
                // DeviceKeys.aliasFor(keyId), not under the raw id.
                val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                ks.deleteEntry(DeviceKeys.aliasFor(keyId))
                result.c(null)
            }
            "keys" -> {
                val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                // Only aliases under the coding prefix are listed, with the prefix stripped:
                // "app.daldaro.coding.v1.abc" is reported as "abc".
                val ids = ks.aliases().toList()
                    .filter { it.startsWith("app.daldaro.coding.v1.") }
                    .map { it.removePrefix("app.daldaro.coding.v1.") }
                result.c(ids)
            }
            "sign" -> {
                val keyId = requireNotNull(id)
                val payload = requireNotNull(data)
                // Payloads of 32 to 1024 bytes pass; 31 or 1025 bytes throw
                // IllegalArgumentException before any signing.
                require(payload.size in 32..1024)

                try {
                    // Succeeds silently while the key's authentication window still holds.
                    result.c(DeviceKeys.sign(keyId, payload))
                } catch (windowExpired: UserNotAuthenticatedException) {
                    // Only one approval at a time.
                    if (pendingApproval != null) {
                        result.b("busy", "Another approval is open", null)
                        return
                    }
                    // The token links the launched activity, the expiry task and the parked
                    // approval, so each cleanup touches only the approval it created.
                    val token = UUID.randomUUID().toString()
                    // Without a label, the description's subject is the coding_error_session
                    // string.
                    val what = if (label != null) {
                        TextUtils2.truncate(80, label)
                    } else {
                        activity.getString(R.string.coding_error_session)
                    }
                    val description = activity.getString(
                        R.string.coding_auth_description,
                        what
                    )
                    // result is not answered in this path; it is handed to the ApprovalCallback
                    // together with the payload and the key id.
                    pendingApproval = PendingApproval(token, description, ApprovalCallback(5, result, payload, keyId))
                    try {
                        activity.startActivity(
                            Intent(activity, CodingAuthActivity::class.java)
                                .putExtra("token", token)
                        )
                        // Releases this approval after two minutes, guarded by token.
                        Handler(Looper.getMainLooper()).postDelayed(
                            ApprovalExpiryTask(token, 0),
                            120_000
                        )
                    } catch (e: Exception) {
                        // The dialog could not be opened: release the approval parked above.
                        val pending = pendingApproval
                        // Checking the token keeps this from releasing an approval that has
                        // replaced this one in the meantime.
                        if (pending != null && pending.token == token) {
                            pendingApproval = null
                            pending.done.invoke(false)
                        }
                    }
                }
            }
            "createKey" -> {
                val keyId = requireNotNull(id)
                // Answers with the encoded public key, or throws from createKey if the key is
                // unsupported.
                result.c(createKey(keyId))
            }
            "availability" -> {
                // Answers null when coding keys can be used, otherwise a localized reason: first
                // for anything below Android 11 (API 30), then for biometrics not reporting
                // BIOMETRIC_SUCCESS.
                result.c(
                    when {
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.R ->
                            activity.getString(R.string.coding_error_android)
                        BiometricAvailability.status(activity.getSystemService(BiometricManager::class.java)) !=
                            BiometricManager.BIOMETRIC_SUCCESS ->
                            activity.getString(R.string.coding_error_biometrics)
                        else -> null
                    }
                )
            }
        }
    }

    // Creates the key if needed and returns its encoded public key; a key that is not
    // hardware-backed with a 30-minute user-authentication window is deleted and rejected.
    private fun createKey(id: String): ByteArray {
        check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { "unsupported" }
        val alias = DeviceKeys.aliasFor(id)
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // An existing alias is kept and only checked below, so a key created earlier with weaker
        // settings is deleted rather than reused.
        if (!ks.containsAlias(alias)) {
            try {
                // If the first attempt throws StrongBoxUnavailableException, generation is retried
                // once with false.
                DeviceKeys.generateKey(alias, true)
            } catch (e: StrongBoxUnavailableException) {
                DeviceKeys.generateKey(alias, false)
            }
        }
        val ks2 = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val priv = ks2.getKey(alias, null) as PrivateKey
        // KeyInfo shows how the keystore actually holds the key, whatever was asked for at
        // generation.
        val info = KeyFactory.getInstance(priv.algorithm, "AndroidKeyStore")
            .getKeySpec(priv, KeyInfo::class.java)
        // All three conditions must hold, and the validity must be exactly 1800 seconds; a key
        // with 300 seconds, for example, is deleted.
        if (!info.isInsideSecureHardware || !info.isUserAuthenticationRequired
            || info.userAuthenticationValidityDurationSeconds != 1800
        ) {
            val ks3 = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            ks3.deleteEntry(DeviceKeys.aliasFor(id))
            throw IllegalStateException("unsupported_key")
        }
        val ks3 = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // The public key comes from the entry's certificate, in its standard encoded form.
        return ks3.getCertificate(alias).publicKey.encoded
    }

    /**
     * Posts a session's notification that opens the session when tapped; when
     * [needsYou] it goes to the high-importance channel and carries a review action.
     */
    fun showNotification(
        session: String,
        title: String,
        body: String,
        label: String,
        needsYou: Boolean
    ) {
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        val (channelId, channelName, importance) = if (needsYou) {
            Triple("coding_needs_you", context.getString(R.string.channel_needs_you), NotificationManager.IMPORTANCE_HIGH)
        } else {
            Triple("coding_done", context.getString(R.string.channel_done), NotificationManager.IMPORTANCE_LOW)
        }
        // Creating the channel on every post is allowed; for an existing id, Android keeps the
        // user's settings.
        notificationManager.createNotificationChannel(
            NotificationChannel(channelId, channelName, importance)
        )
        // The session in the data URI keeps each session's intent distinct. With
        // FLAG_UPDATE_CURRENT, a repeat post for the same session refreshes its extras while other
        // sessions keep their own.
        val launchIntent = Intent(context, CodingLaunchActivity::class.java)
            .setData(Uri.parse("daldaro-coding:$session"))
            .putExtra("session", session)
        val contentIntent = PendingIntent.getActivity(
            context, session.hashCode(), launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The redacted face shown on a locked screen: only the label.
        val publicVersion = Notification.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.getColor(R.color.teal))
            .setContentTitle(context.getString(
                if (needsYou) R.string.error_notif_public_needs_you else R.string.error_notif_public_done,
                TextUtils2.truncate(40, label)
            ))
            .build()
        // Title and body go through TextUtils2.truncate with 120 and 200, and the same body fills
        // the expanded text.
        val builder = Notification.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.getColor(R.color.teal))
            .setContentTitle(TextUtils2.truncate(120, title))
            .setContentText(TextUtils2.truncate(200, body))
            .setStyle(
                Notification.BigTextStyle()
                    .bigText(TextUtils2.truncate(200, body))
            )
            .setContentIntent(contentIntent)
        if (needsYou) {
            // The action only opens the app; it never approves by itself.
            builder.addAction(
                Notification.Action.Builder(
                    null,
                    context.getString(R.string.action_review),
                    contentIntent
                ).build()
            )
        }
        // Tag session with id 3085 gives each session one such notification, which its next post
        // replaces. The 3090 used in showLiveNotification keeps the live one separate.
        notificationManager.notify(
            session, 3085,
            builder
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPublicVersion(publicVersion)
                .setCategory(
                    if (needsYou) Notification.CATEGORY_REMINDER else Notification.CATEGORY_STATUS
                )
                .build()
        )
    }

    /**
     * Posts a session's ongoing-progress notification on the low-importance live channel;
     * failures while building or posting it are only logged.
     */
    fun showLiveNotification(
        session: String,
        title: String,
        body: String,
        label: String,
        whenMillis: Long,
        needsYou: Boolean
    ) {
        // Unlike showNotification, one low-importance channel without a badge serves both needsYou
        // states; needsYou changes only the public title and the subtext.
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(
            NotificationChannel(
                "coding_live",
                context.getString(R.string.channel_live),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                setShowBadge(false)
            }
        )
        val launchIntent = Intent(context, CodingLaunchActivity::class.java)
            .setData(Uri.parse("daldaro-coding:$session"))
            .putExtra("session", session)
        val contentIntent = PendingIntent.getActivity(
            context, session.hashCode(), launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The redacted face shown on a locked screen: only the label.
        val publicVersion = Notification.Builder(context, "coding_live")
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.getColor(R.color.teal))
            .setContentTitle(
                context.getString(
                    if (needsYou) R.string.error_notif_public_needs_you else R.string.error_notif_public_progress,
                    TextUtils2.truncate(40, label)
                )
            )
            .build()
        val builder = Notification.Builder(context, "coding_live")
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.getColor(R.color.teal))
            .setContentIntent(contentIntent)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setPublicVersion(publicVersion)
            .setCategory(Notification.CATEGORY_PROGRESS)
        val subText = if (needsYou) context.getString(R.string.action_needs_attention) else null
        // A whenMillis of 0 or less passes no timestamp; a value such as 5000 passes unchanged.
        val whenEpochMillis = if (whenMillis > 0) whenMillis else null
        val accentColor = context.getColor(R.color.teal)
        // The title and body reach MediaNotifications untruncated, together with the teal accent.
        val data = MediaNotificationData(
            title = title,
            body = body,
            subText = subText,
            whenEpochMillis = whenEpochMillis,
            accentColor = accentColor
        )
        // Catching Throwable keeps any failure in applyTo, build or notify from reaching the
        // caller; the live notification is then not posted.
        try {
            MediaNotifications.applyTo(builder, data)
            notificationManager.notify(session, 3090, builder.build())
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }
    }

    companion object {
        /** The approval waiting on [CodingAuthActivity]; only one at a time. */
        @JvmField
        var pendingApproval: PendingApproval? = null

        @JvmField
        var pendingToken: String? = null
    }
}

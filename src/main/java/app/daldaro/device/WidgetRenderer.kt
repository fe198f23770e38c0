/*
 * Renders the app's home-screen widget from a JSON state string stored in shared preferences.
 * updateAllWidgets visits each placed instance of the provider and calls updateWidget. On API 31+,
 * updateWidget builds one RemoteViews per size bucket and lets the launcher pick one. On older
 * releases it picks a single size from the widget's reported min width and max height. buildViews
 * draws a plain state layout unless the mode is "device", in which case it draws the device icon,
 * status chips, action keys and, at the large size, a coding row. Every tap target is a
 * PendingIntent told apart by its request code or data URI.
 */
package app.daldaro.device

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.SizeF
import android.view.View
import android.widget.RemoteViews
import app.daldaro.client.MainActivity
import app.daldaro.client.R
import app.daldaro.client.unlock.UnlockLaunchActivity
import app.daldaro.client.widget.DaldaRoWidget
import app.daldaro.client.widget.WidgetActionReceiver
import app.daldaro.client.widget.WidgetCopyActivity
import app.daldaro.client.widget.WidgetFileActivity
import app.daldaro.client.widget.WidgetTrampolineActivity
import compat.RemoteViewsHelper
import org.json.JSONObject
import widget.WidgetSize

// Builds the widget views for one size from the stored state JSON.
fun buildViews(context: Context, stateJson: JSONObject?, size: WidgetSize): RemoteViews {
    // The "loading" default applies only to a null object. A stored object without "mode" yields
    // "", which also falls into the state layout below.
    val mode = stateJson?.optString("mode") ?: "loading"
    // Past this check, stateJson is smart-cast to non-null for the rest of the function.
    if (stateJson == null || mode != "device") {
        val layout = R.layout.widget_state
        val views = RemoteViews(context.packageName, layout)
        // The "DaldaRo" fallback applies only when there is no state at all; a stored object
        // without "title" shows an empty title.
        val title = stateJson?.optString("title") ?: "DaldaRo"
        views.setTextViewText(R.id.stateTitle, title)
        val body = stateJson?.optString("body") ?: ""
        views.setTextViewText(R.id.stateBody, body)
        val button = stateJson?.optString("button") ?: ""
        // An empty button text hides the button, and the text is set anyway.
        views.setViewVisibility(R.id.stateButton, if (button.isEmpty()) View.GONE else View.VISIBLE)
        views.setTextViewText(R.id.stateButton, button)
        // Both targets launch the same activity, so only the request codes 1 and 2 keep them
        // separate PendingIntents.
        views.setOnClickPendingIntent(R.id.stateRoot, mainActivityIntent(context, 1))
        views.setOnClickPendingIntent(R.id.stateButton, mainActivityIntent(context, 2))
        return views
    }
    // MEDIUM reuses the square layout. Later it differs only by allowing four keys instead of two.
    val layoutId = when (size) {
        WidgetSize.SMALL -> R.layout.widget_small
        WidgetSize.SQUARE -> R.layout.widget_square
        WidgetSize.WIDE -> R.layout.widget_wide
        WidgetSize.MEDIUM -> R.layout.widget_square
        WidgetSize.LARGE -> R.layout.widget_large
    }
    val views = RemoteViews(context.packageName, layoutId)
    // Dynamic colors need both the stored flag and API 31+. Otherwise the layout's own colors
    // remain.
    if (stateJson.optBoolean("wallpaper") && Build.VERSION.SDK_INT >= 31) {
        RemoteViewsHelper.applyDynamicColors(views)
    }
    // The device value becomes the peer extra of every key intent and is part of the unlock and
    // trampoline data URIs.
    val device = stateJson.optString("device")
    views.setTextViewText(R.id.name, stateJson.optString("name"))
    views.setTextViewText(R.id.status, stateJson.optString("status"))
    views.setContentDescription(R.id.root, stateJson.optString("label"))
    val deviceKind = stateJson.optString("kind")
    // A missing or unknown kind shows the laptop icon.
    val deviceIcon = when (deviceKind) {
        "phone" -> R.drawable.device_mobile
        "desktop" -> R.drawable.device_desktop
        else -> R.drawable.device_laptop
    }
    views.setImageViewResource(R.id.deviceIcon, deviceIcon)
    // With attention set, the badge replaces the chip row. The chips are still built below, only
    // hidden.
    val attention = stateJson.optBoolean("attention")
    views.setViewVisibility(R.id.badge, if (attention) View.VISIBLE else View.GONE)
    views.setViewVisibility(R.id.chips, if (attention) View.GONE else View.VISIBLE)
    // Clearing first means the container ends up holding exactly the chips from this state.
    views.removeAllViews(R.id.chips)
    val chips = stateJson.optJSONArray("chips")
    // A missing "chips" array means zero iterations, so the chips!! below is reached only when the
    // array exists.
    val chipCount = chips?.length() ?: 0
    for (i in 0 until chipCount) {
        val chip = chips!!.getJSONObject(i)
        val chipView = RemoteViews(context.packageName, R.layout.widget_chip)
        val tone = chip.optString("tone")
        // Tone picks both the chip background and one tint, which later colors the icon and the
        // text alike. Unknown tones fall back to neutral.
        val (bg, tint) = when (tone) {
            "error" -> Pair(R.drawable.chip_error, R.color.uc_error)
            "attention" -> Pair(R.drawable.chip_warning, R.color.uc_keyAmber)
            "success" -> Pair(R.drawable.chip_accent, R.color.uc_primary)
            else -> Pair(R.drawable.chip_neutral, R.color.uc_onSurfaceMuted)
        }
        chipView.setInt(R.id.chipRoot, "setBackgroundResource", bg)
        val icon = chip.optString("icon")
        // Any icon name not listed, including a missing one, shows the low-battery glyph.
        val iconRes = when (icon) {
            "wifi" -> R.drawable.ic_status_wifi
            "cloud" -> R.drawable.ic_status_cloud
            "wifi_slash" -> R.drawable.ic_status_wifi_slash
            "battery_full" -> R.drawable.ic_status_battery_full
            "battery_high" -> R.drawable.ic_status_battery_high
            "battery_medium" -> R.drawable.ic_status_battery_medium
            "battery_charging" -> R.drawable.ic_status_battery_charging
            "lock" -> R.drawable.ic_status_lock
            else -> R.drawable.ic_status_battery_low
        }
        chipView.setImageViewResource(R.id.chipIcon, iconRes)
        chipView.setInt(R.id.chipIcon, "setColorFilter", context.getColor(tint))
        val text = chip.optString("text")
        // Empty chip text hides the text view, leaving an icon-only chip.
        chipView.setViewVisibility(R.id.chipText, if (text.isEmpty()) View.GONE else View.VISIBLE)
        chipView.setTextViewText(R.id.chipText, text)
        chipView.setTextColor(R.id.chipText, context.getColor(tint))
        chipView.setContentDescription(R.id.chipRoot, chip.optString("label"))
        views.addView(R.id.chips, chipView)
    }
    views.setOnClickPendingIntent(R.id.root, mainActivityIntent(context, 0))
    // SMALL shows no keys at all.
    if (size != WidgetSize.SMALL) {
        views.removeAllViews(R.id.keys)
        val keys = stateJson.optJSONArray("keys")
        val maxKeys = when (size) {
            WidgetSize.SQUARE -> 2
            else -> 4
        }
        // For example, three stored keys on SQUARE give min(2, 3) = 2 keys, and on WIDE they give
        // min(4, 3) = 3.
        val keyCount = minOf(maxKeys, keys?.length() ?: 0)
        for (i in 0 until keyCount) {
            val key = keys!!.getJSONObject(i)
            // The wide key layout has no name text, so there the label is used only as the content
            // description.
            val wide = size == WidgetSize.WIDE
            val keyView = RemoteViews(context.packageName, if (wide) R.layout.widget_key_wide else R.layout.widget_key)
            val kind = key.optString("kind")
            // Kind is mapped to a domain, and the domain picks both the glyph and the background.
            // Unknown kinds use the coding visuals.
            val domain = when (kind) {
                "send_copy" -> "clipboard"
                "send_file" -> "files"
                "unlock" -> "unlock"
                "webcam" -> "webcam"
                "microphone" -> "microphone"
                "sound" -> "speaker"
                "screen" -> "screen"
                "lock" -> "lock"
                "hotspot" -> "hotspot"
                else -> "coding"
            }
            val glyph = when (domain) {
                "clipboard" -> R.drawable.ic_key_clipboard
                "files" -> R.drawable.ic_key_files
                "unlock" -> R.drawable.ic_key_unlock
                "webcam" -> R.drawable.ic_key_webcam
                "microphone" -> R.drawable.ic_key_microphone
                "speaker" -> R.drawable.ic_key_speaker
                "screen" -> R.drawable.ic_key_screen
                "lock" -> R.drawable.ic_key_lock
                "hotspot" -> R.drawable.ic_key_hotspot
                else -> R.drawable.ic_key_coding
            }
            keyView.setImageViewResource(R.id.keyGlyph, glyph)
            val bg = when (domain) {
                "clipboard" -> R.drawable.key_clipboard_bg
                "files" -> R.drawable.key_files_bg
                "unlock" -> R.drawable.key_unlock_bg
                "webcam" -> R.drawable.key_webcam_bg
                "microphone" -> R.drawable.key_microphone_bg
                "speaker" -> R.drawable.key_speaker_bg
                "screen" -> R.drawable.key_screen_bg
                "lock" -> R.drawable.key_lock_bg
                "hotspot" -> R.drawable.key_hotspot_bg
                else -> R.drawable.key_coding_bg
            }
            keyView.setImageViewResource(R.id.keyBg, bg)
            val label = key.optString("label")
            if (!wide) {
                keyView.setTextViewText(R.id.keyName, label)
            }
            keyView.setContentDescription(R.id.keyCell, label)
            val state = key.optString("state")
            // Any other state leaves the key in its layout's default look.
            when (state) {
                "live" -> {
                    keyView.setViewVisibility(R.id.keyPulse, View.VISIBLE)
                    keyView.setViewVisibility(R.id.keyReady, View.VISIBLE)
                }
                "attention" -> {
                    keyView.setInt(R.id.keyCell, "setBackgroundResource", R.drawable.key_attention_bg)
                    if (!wide) {
                        keyView.setTextColor(R.id.keyName, context.getColor(R.color.uc_primary))
                    }
                }
                "unavailable" -> {
                    // An alpha of 115 out of 255 dims the background and the glyph together.
                    keyView.setInt(R.id.keyBg, "setImageAlpha", 115)
                    keyView.setInt(R.id.keyGlyph, "setImageAlpha", 115)
                    if (!wide) {
                        keyView.setTextColor(R.id.keyName, context.getColor(R.color.uc_onSurfaceMuted))
                    }
                }
            }
            // Unavailable keys just open the app; the others get a per-key request code.
            val intent = if (state == "unavailable") {
                // Codes 20 to 23 here cannot collide with 0, 1, 2 and 9 used elsewhere for the
                // same activity intent, since there are at most four keys.
                mainActivityIntent(context, 20 + i)
            } else {
                // For example, key 0 gets code 100 and key 3 gets 130, so each key's PendingIntent
                // stays distinct even when two keys target the same component.
                val reqCode = 100 + i * 10
                // "unlock" and the fallback branch also set a data URI built from the kind or
                // device. Intents with different data stay distinct whatever their request code.
                when (kind) {
                    "unlock" -> PendingIntent.getActivity(
                        context, reqCode,
                        Intent(context, UnlockLaunchActivity::class.java)
                            .setData(Uri.parse("daldaro-unlock:$device"))
                            .putExtra("peer", device),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    "lock" -> PendingIntent.getBroadcast(
                        context, reqCode,
                        Intent(context, WidgetActionReceiver::class.java)
                            .setAction("app.daldaro.client.widget.LOCK")
                            .putExtra("peer", device),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    "send_copy" -> PendingIntent.getActivity(
                        context, reqCode,
                        Intent(context, WidgetCopyActivity::class.java).putExtra("peer", device),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    "send_file" -> PendingIntent.getActivity(
                        context, reqCode,
                        Intent(context, WidgetFileActivity::class.java).putExtra("peer", device),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    else -> PendingIntent.getActivity(
                        context, reqCode,
                        Intent(context, WidgetTrampolineActivity::class.java)
                            .setData(Uri.parse("daldaro-widget:$kind/$device"))
                            .putExtra("kind", kind)
                            .putExtra("peer", device),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
            }
            keyView.setOnClickPendingIntent(R.id.keyCell, intent)
            views.addView(R.id.keys, keyView)
        }
    }
    // Only LARGE has the coding row, and it is hidden when the state has no "coding" object.
    if (size == WidgetSize.LARGE) {
        val coding = stateJson.optJSONObject("coding")
        views.setViewVisibility(R.id.codingRow, if (coding == null) View.GONE else View.VISIBLE)
        if (coding != null) {
            views.setTextViewText(R.id.codingTitle, coding.optString("title"))
            views.setTextViewText(R.id.codingBody, coding.optString("body"))
            views.setOnClickPendingIntent(R.id.codingRow, mainActivityIntent(context, 9))
        }
    }
    return views
}

/**
 * The intent carries no extras, so PendingIntents from this function differ only by request code.
 * Reusing a code returns the same PendingIntent.
 */
fun mainActivityIntent(context: Context, requestCode: Int): PendingIntent {
    val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
}

fun updateWidget(context: Context, manager: AppWidgetManager, appWidgetId: Int) {
    // Missing or unparsable stored state becomes null, which renders the state layout with the
    // "DaldaRo" title.
    val stateJson = runCatching {
        val raw = context.getSharedPreferences("daldaro.widget", Context.MODE_PRIVATE).getString("state", null)
        if (raw != null) JSONObject(raw) else null
    }.getOrNull()
    // On API 31+, all five variants are built up front from the same state, and the launcher
    // chooses by the widget's current size.
    val views = if (Build.VERSION.SDK_INT >= 31) {
        RemoteViewsHelper.buildSizeMapped(
            mapOf(
                SizeF(110f, 40f) to buildViews(context, stateJson, WidgetSize.SMALL),
                SizeF(110f, 110f) to buildViews(context, stateJson, WidgetSize.SQUARE),
                SizeF(250f, 40f) to buildViews(context, stateJson, WidgetSize.WIDE),
                SizeF(250f, 110f) to buildViews(context, stateJson, WidgetSize.MEDIUM),
                SizeF(250f, 180f) to buildViews(context, stateJson, WidgetSize.LARGE)
            )
        )
    } else {
        val opts = manager.getAppWidgetOptions(appWidgetId)
        val minWidth = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val maxHeight = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        // Checks run from largest to smallest. For example, minWidth 260 and maxHeight 120 give
        // MEDIUM, while minWidth 200 and maxHeight 200 give SQUARE, because LARGE needs a width of
        // at least 250.
        val size = when {
            maxHeight >= 180 && minWidth >= 250 -> WidgetSize.LARGE
            maxHeight >= 110 && minWidth >= 250 -> WidgetSize.MEDIUM
            maxHeight >= 110 -> WidgetSize.SQUARE
            minWidth >= 250 -> WidgetSize.WIDE
            else -> WidgetSize.SMALL
        }
        buildViews(context, stateJson, size)
    }
    // A failed update is discarded, leaving the widget showing its previous views.
    runCatching {
        manager.updateAppWidget(appWidgetId, views)
    }
}

fun updateAllWidgets(context: Context) {
    val manager = AppWidgetManager.getInstance(context)
    val provider = ComponentName(context, DaldaRoWidget::class.java)
    // With no widget placed, the id array is empty and nothing is rendered.
    for (id in manager.getAppWidgetIds(provider)) {
        updateWidget(context, manager, id)
    }
}

package compat

import android.util.SizeF
import android.widget.RemoteViews
import app.daldaro.client.R

/** RemoteViews features of API 31 and higher; callers check the version. */
object RemoteViewsHelper {
    // The host picks the variant whose size fits the widget.
    fun buildSizeMapped(views: Map<SizeF, RemoteViews>): RemoteViews = RemoteViews(views)

    // Wallpaper-derived colours for the background and the two text lines.
    fun applyDynamicColors(views: RemoteViews) {
        views.setColorStateList(R.id.root, "setBackgroundTintList", android.R.color.system_accent2_50)
        views.setColorStateList(R.id.name, "setTextColor", android.R.color.system_neutral1_900)
        views.setColorStateList(R.id.status, "setTextColor", android.R.color.system_neutral2_700)
    }
}

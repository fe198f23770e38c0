/*
 * Tests the home screen widget. The widget channel's update stores a state string with unquoted
 * keys in the daldaro.widget preferences, and widgets render it differently by size. render reads
 * the shadow manager's last RemoteViews for a widget by reflection and applies them at a chosen
 * size. Its interaction handler records the tapped PendingIntent instead of sending it, and tap
 * clicks a view and returns that intent. The key activities and the receiver forward taps to Dart
 * and toast the reply; each one reacts in its own way once the cached engine is removed.
 */
package app.daldaro.client.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.SizeF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import app.daldaro.client.AppTest
import app.daldaro.client.MainActivity
import app.daldaro.client.R
import app.daldaro.client.unlock.UnlockLaunchActivity
import engine.EngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class WidgetTest : AppTest() {
    /**
     * The shadow of AppWidgetManager, fetched again on each access.
     */
    private val mgr get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Five keys, two of them with no state. At the sizes checked, a row shows at most four of
     * them.
     */
    private val keys = "[{kind:send_copy,state:attention},{kind:lock,state:live},{kind:hotspot,state:unavailable}," +
        "{kind:webcam},{kind:unlock}]"
    /**
     * A full device-mode state for peer d1 named Desk, with two chips, the given keys, and a
     * coding entry.
     */
    private fun state(keys: String) = "{mode:device,device:d1,name:Desk,status:Online,kind:desktop,wallpaper:true," +
        "chips:[{tone:error,icon:wifi,text:LAN},{icon:lock}],keys:$keys,coding:{title:Claude,body:waits}}"

    /** The widget's current views at one size, as the host would apply them; taps land in [tapped]. */
    private var tapped: PendingIntent? = null
    private fun render(id: Int, w: Float, h: Float): View {
        // widgetInfos and lastRemoteViews are private fields of the shadow, so they are read by
        // reflection.
        val info = ReflectionHelpers.getField<Map<Int, Any>>(mgr, "widgetInfos")[id]
        val views = ReflectionHelpers.getField<RemoteViews>(info, "lastRemoteViews")
        // The SizeF picks among the size-dependent layouts. The handler returns true, so the click
        // counts as handled and the intent is only recorded.
        return views.apply(app, FrameLayout(app), RemoteViews.InteractionHandler { _, pi, _ -> tapped = pi; true }, SizeF(w, h))
    }
    /**
     * tapped is cleared first, so the !! fails if the view has no click action.
     */
    private fun tap(v: View): PendingIntent { tapped = null; v.performClick(); return tapped!! }
    private fun View.text(id: Int) = (findViewById<TextView>(id)).text.toString()
    private fun View.keys() = findViewById<ViewGroup>(R.id.keys)

    @Test
    fun pinCountAndCanPinAskTheLauncher() {
        launch()
        mgr.createWidgets(DaldaRoWidget::class.java, R.layout.widget_state, 2)
        assertEquals(2, call("app.daldaro/widget", "count")?.value)
        // Until pin requests are supported, canPin and pin both reply false; after
        // setRequestPinAppWidgetSupported both reply true.
        assertEquals(false, call("app.daldaro/widget", "canPin")?.value)
        assertEquals(false, call("app.daldaro/widget", "pin")?.value)
        mgr.setRequestPinAppWidgetSupported(true)
        assertEquals(true, call("app.daldaro/widget", "canPin")?.value)
        assertEquals(true, call("app.daldaro/widget", "pin")?.value)
    }

    @Test
    fun updateStoresTheStateAndEverySizeShowsIt() {
        launch()
        val id = mgr.createWidget(DaldaRoWidget::class.java, R.layout.widget_state)
        assertEquals("success", call("app.daldaro/widget", "update", state(keys))?.kind)
        val prefs = app.getSharedPreferences("daldaro.widget", Context.MODE_PRIVATE)
        // The state string is stored exactly as it was given.
        assertEquals(state(keys), prefs.getString("state", null))
        // At 110 by 40 the name, the status and both chips show, but there is no keys row. At 110
        // by 110, two keys show.
        val small = render(id, 110f, 40f)
        assertEquals("Desk", small.text(R.id.name))
        assertEquals("Online", small.text(R.id.status))
        assertEquals(2, small.findViewById<ViewGroup>(R.id.chips).childCount)
        assertNull(small.keys())
        assertEquals(2, render(id, 110f, 110f).keys().childCount)
        // At width 250, both heights show four keys and no coding row. Only the 250 by 180 size
        // shows the coding row and its title.
        for (w in listOf(render(id, 250f, 40f), render(id, 250f, 110f))) {
            assertEquals("Desk", w.text(R.id.name))
            assertEquals(4, w.keys().childCount)
            assertNull(w.findViewById(R.id.codingRow))
        }
        val large = render(id, 250f, 180f)
        assertEquals(4, large.keys().childCount)
        assertEquals(View.VISIBLE, large.findViewById<View>(R.id.codingRow).visibility)
        assertEquals("Claude", large.text(R.id.codingTitle))
    }

    @Test
    fun noStateOrAnotherModeShowsTheStateLayout() {
        launch()
        val id = mgr.createWidget(DaldaRoWidget::class.java, R.layout.widget_state)
        // With no stored state, the state layout shows the DaldaRo title.
        assertEquals("DaldaRo", mgr.getViewFor(id).text(R.id.stateTitle))
        // An offline-mode update shows its own title and a visible button. A null update then
        // clears the preferences and brings back the default title with the button gone.
        call("app.daldaro/widget", "update", "{mode:offline,title:Away,body:b,button:Open}")
        val v = mgr.getViewFor(id)
        assertEquals("Away", v.text(R.id.stateTitle))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.stateButton).visibility)
        call("app.daldaro/widget", "update", null)
        assertTrue(app.getSharedPreferences("daldaro.widget", Context.MODE_PRIVATE).all.isEmpty())
        assertEquals("DaldaRo", mgr.getViewFor(id).text(R.id.stateTitle))
        assertEquals(View.GONE, mgr.getViewFor(id).findViewById<View>(R.id.stateButton).visibility)
    }

    @Test
    fun tapsLeadToTheirTargets() {
        launch()
        val id = mgr.createWidget(DaldaRoWidget::class.java, R.layout.widget_state)
        call("app.daldaro/widget", "update", state(keys))
        val large = render(id, 250f, 180f)
        // Tapping the root opens MainActivity, and the coding row uses request code 9.
        assertEquals(MainActivity::class.java.name, shadowOf(tap(large.findViewById(R.id.root))).savedIntent.component?.className)
        assertEquals(9, shadowOf(tap(large.findViewById(R.id.codingRow))).requestCode)
        val k = large.keys()
        // Keys map in order to their targets and request codes: send_copy to WidgetCopyActivity
        // with 100, lock to WidgetActionReceiver with 110, hotspot to MainActivity with 22, and
        // webcam to WidgetTrampolineActivity with 130.
        val expect = listOf(WidgetCopyActivity::class.java to 100, WidgetActionReceiver::class.java to 110,
            MainActivity::class.java to 22, WidgetTrampolineActivity::class.java to 130)
        for ((i, e) in expect.withIndex()) {
            val pi = shadowOf(tap(k.getChildAt(i)))
            assertEquals(e.first.name, pi.savedIntent.component?.className)
            assertEquals(e.second, pi.requestCode)
        }
        // The lock key carries peer d1 as an extra. The webcam key puts its kind and peer in its
        // data URI.
        assertEquals("d1", shadowOf(tap(k.getChildAt(1))).savedIntent.getStringExtra("peer"))
        assertEquals("daldaro-widget:webcam/d1", shadowOf(tap(k.getChildAt(3))).savedIntent.dataString)
        // A second update with unlock and send_file keys maps them to UnlockLaunchActivity and
        // WidgetFileActivity.
        call("app.daldaro/widget", "update", state("[{kind:unlock},{kind:send_file}]"))
        val k2 = render(id, 250f, 110f).keys()
        assertEquals(UnlockLaunchActivity::class.java.name, shadowOf(tap(k2.getChildAt(0))).savedIntent.component?.className)
        assertEquals(WidgetFileActivity::class.java.name, shadowOf(tap(k2.getChildAt(1))).savedIntent.component?.className)
    }

    @Test
    fun lockKeyAsksDartToLock() {
        launch()
        val id = mgr.createWidget(DaldaRoWidget::class.java, R.layout.widget_state)
        call("app.daldaro/widget", "update", state(keys))
        val lock = tap(render(id, 250f, 110f).keys().getChildAt(1))
        // Sending the lock key's intent reaches Dart as lockFromWidget on the lock channel with
        // peer d1. Once the cached engine is cleared, a second send adds no call.
        lock.send()
        idle()
        assertEquals(listOf("app.daldaro/lock lockFromWidget d1"), dartCalls.map { "${it.channel} ${it.method} ${it.arguments}" })
        EngineCache.getInstance().put("daldaro.main", null)
        lock.send()
        idle()
        assertEquals(1, dartCalls.size)
    }

    private fun widgetIntent(cls: Class<*>) = Intent(app, cls).putExtra("peer", "d1").putExtra("kind", "webcam")

    @Test
    fun copyKeySendsTheClipboardAndToastsTheReply() {
        launch()
        dartAnswer = { it.reply?.success("Copied") }
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", "hello"))
        val a = Robolectric.buildActivity(WidgetCopyActivity::class.java, widgetIntent(WidgetCopyActivity::class.java)).setup()
        // With focus given, the clipboard text and the peer go to Dart as sendClipboard, the reply
        // is toasted, and the activity finishes.
        a.windowFocusChanged(true)
        idle()
        assertEquals(mapOf("peer" to "d1", "text" to "hello"), dartCalls.single { it.method == "sendClipboard" }.arguments)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        assertTrue(a.get().isFinishing)
        // Without the cached engine, the copy key toasts the widgetCopyFailed text.
        EngineCache.getInstance().put("daldaro.main", null)
        Robolectric.buildActivity(WidgetCopyActivity::class.java, widgetIntent(WidgetCopyActivity::class.java)).setup().windowFocusChanged(true)
        assertEquals(app.getString(R.string.widgetCopyFailed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fileKeySendsTheFileRequestAndOpensTheAppToChoose() {
        launch()
        shadowOf(app).clearNextStartedActivities()
        // A reply of choose opens MainActivity so the user can pick the file, and a reply of Sent
        // is toasted with nothing opened. Without the engine, MainActivity is opened.
        dartAnswer = { it.reply?.success("choose") }
        Robolectric.buildActivity(WidgetFileActivity::class.java, widgetIntent(WidgetFileActivity::class.java)).setup()
        idle()
        // The file request goes to the background channel as sendFile, carrying only the peer.
        assertEquals(mapOf("peer" to "d1"), dartCalls.single { it.method == "sendFile" && it.channel == "app.daldaro/background" }.arguments)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        dartAnswer = { it.reply?.success("Sent") }
        Robolectric.buildActivity(WidgetFileActivity::class.java, widgetIntent(WidgetFileActivity::class.java)).setup()
        idle()
        assertEquals("Sent", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        EngineCache.getInstance().put("daldaro.main", null)
        Robolectric.buildActivity(WidgetFileActivity::class.java, widgetIntent(WidgetFileActivity::class.java)).setup()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun otherKeysReportTheTapAndToastTheReply() {
        launch()
        shadowOf(app).clearNextStartedActivities()
        // The trampoline sends keyTapped with the kind and the peer, toasts the reply, and
        // finishes. Without the engine it opens MainActivity and still finishes.
        dartAnswer = { it.reply?.success("Camera on") }
        val a = Robolectric.buildActivity(WidgetTrampolineActivity::class.java, widgetIntent(WidgetTrampolineActivity::class.java)).setup()
        idle()
        assertEquals(mapOf("kind" to "webcam", "peer" to "d1"), dartCalls.single { it.method == "keyTapped" }.arguments)
        assertEquals("Camera on", ShadowToast.getTextOfLatestToast())
        assertTrue(a.get().isFinishing)
        EngineCache.getInstance().put("daldaro.main", null)
        val b = Robolectric.buildActivity(WidgetTrampolineActivity::class.java, widgetIntent(WidgetTrampolineActivity::class.java)).setup()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(b.get().isFinishing)
    }
}

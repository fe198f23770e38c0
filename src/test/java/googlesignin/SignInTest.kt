/*
 * Covers the Google sign-in channel and the url_launcher Pigeon API as the app answers them, with
 * a fake browser registered for https links. Sign-in without an account ends as no_account, and
 * link opening depends on an activity being present.
 */
package googlesignin

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import app.daldaro.client.AppTest
import io.flutter.plugins.urllauncher.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SignInTest : AppTest() {
    private val ch = "app.daldaro/google"
    /**
     * Pigeon channel names are this prefix plus a method name, e.g. "$api.launchUrl".
     */
    private val api = "dev.flutter.pigeon.url_launcher_android.UrlLauncherApi"

    @Test
    fun signInWithoutAccountEndsNoAccount() {
        launch()
        val ended = call(ch, "signIn", mapOf("serverClientId" to "id.apps"))?.value as Map<*, *>
        assertEquals("no_account", ended["ended"])
        // The detail carries the credential error text, which here contains NO_CREDENTIAL.
        assertEquals(true, (ended["detail"] as String).contains("NO_CREDENTIAL"))
    }

    @Test
    fun signInNeedsServerClientIdAndSignOutAnswersNull() {
        launch()
        // A missing serverClientId answers an error rather than starting sign-in.
        assertEquals("error", call(ch, "signIn", mapOf<String, Any>())?.kind)
        assertEquals(Reply("success", null), call(ch, "signOut"))
    }

    @Test
    fun urlLauncherOpensLinksFromTheTrackedActivityOnly() {
        val browser = ComponentName("org.browser", "org.browser.Browse")
        // Registers a browser for VIEW intents on https so canLaunchUrl can resolve one; the
        // "nope:x" scheme has no handler.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            })
        }
        val controller = launch()
        val url = "https://example.org/help"
        assertEquals(Reply("success", true), call("$api.canLaunchUrl", "", listOf(url)))
        assertEquals(Reply("success", false), call("$api.canLaunchUrl", "", listOf("nope:x")))
        assertEquals(Reply("success", true), call("$api.launchUrl", "", listOf(url, mapOf("Accept" to "text/html"))))
        val view = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url, view.action to view.dataString)
        // Request headers reach the browser as a Bundle under com.android.browser.headers.
        assertEquals("text/html", view.getBundleExtra("com.android.browser.headers")!!.getString("Accept"))

        assertEquals(Reply("success", true), call("$api.openUrlInApp", "", listOf(url)))
        val inApp = shadowOf(controller.get()).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, inApp).setup()
        assertEquals(url, page.get().intent.getStringExtra("url"))
        // closeWebView finishes the in-app page that openUrlInApp started.
        assertEquals(Reply("success", null), call("$api.closeWebView", ""))
        assertTrue(page.get().isFinishing)

        controller.pause().stop().destroy()
        // Once the tracked activity is destroyed, launchUrl answers NO_ACTIVITY.
        assertEquals("NO_ACTIVITY", call("$api.launchUrl", "", listOf(url, emptyMap<String, String>()))?.value)
    }
}

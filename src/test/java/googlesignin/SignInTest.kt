package googlesignin

import app.daldaro.bridge.UrlLauncherPlugin
import app.daldaro.client.AppTest
import app.daldaro.client.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class SignInTest : AppTest() {
    private val ch = "app.daldaro/google"

    @Test
    fun signInWithoutAccountEndsNoAccount() {
        launch()
        val ended = call(ch, "signIn", mapOf("serverClientId" to "id.apps"))?.value as Map<*, *>
        assertEquals("no_account", ended["ended"])
        assertEquals(true, (ended["detail"] as String).contains("NO_CREDENTIAL"))
    }

    @Test
    fun signInNeedsServerClientIdAndSignOutAnswersNull() {
        launch()
        assertEquals("invalid_argument", call(ch, "signIn", mapOf<String, Any>())?.value)
        assertEquals(Reply("success", null), call(ch, "signOut"))
    }

    @Test
    fun urlLauncherTracksTheActivity() {
        val controller = launch()
        val plugin = MainActivity::class.java.getDeclaredField("urlLauncher")
            .apply { isAccessible = true }.get(controller.get()) as UrlLauncherPlugin
        assertSame(controller.get(), plugin.urlLauncher!!.X_3)
        controller.pause().stop().destroy()
        assertNull(plugin.urlLauncher!!.X_3)
    }
}

package vault

import app.daldaro.client.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class VaultTest : AppTest() {
    @Test
    fun prepareCoreCreatesThenLoadsTheKey() {
        launch()
        assertEquals(AppTest.Reply("success", "READY"), call("app.daldaro/vault", "prepareCore"))
    }
}

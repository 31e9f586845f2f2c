package nl.obdebex.android

import android.app.Activity
import android.os.Looper
import io.realm.Realm
import java.io.File
import nl.obdebex.android.data.Model
import nl.obdebex.android.managers.SessionManager
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * The server stand-in on a free port with the sample data, and waiting for the app's loading.
 */
object TestSupport {
    /**
     * Null between a logout and the next use of server.
     */
    private var running: StandInServer? = null

    /** Started afresh after each logout, so that what a test posts stays in that test. */
    val server: StandInServer
        get() = running ?: StandInServer.start(0, File("stubs/server/sample-data.json")).also {
            running = it
            System.setProperty("obdebex.server.url", it.baseUrl)
        }

    /**
     * Runs the main looper until the condition holds, while background requests finish.
     */
    fun waitUntil(condition: () -> Boolean) {
        // 400 rounds with a 10 ms sleep each: at least four seconds before the test fails.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met in time")
    }

    /**
     * Logs in with an access code, as the emailed link does, and waits for the user's data.
     */
    fun login(code: String = "JAN-1234") {
        // Read only to start the server if it is not running.
        server
        Model.loadFaq()
        var answered = false
        SessionManager.validateAccessToken(Robolectric.buildActivity(Activity::class.java).get(), code) { invalid ->
            assertFalse(invalid)
            answered = true
        }
        // The callback can run before the user's data is stored, so this waits for both.
        waitUntil { answered && SessionManager.currentUser != null }
    }

    fun logout() {
        // Order matters: clear the session, wipe Realm, then stop the server so the next test
        // starts a fresh one.
        SessionManager.clearSession(Model.application)
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        running?.stop()
        running = null
    }
}

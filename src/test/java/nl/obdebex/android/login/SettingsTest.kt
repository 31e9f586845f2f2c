/*
 * Robolectric tests of the settings screen: the version and language rows, switching language, and
 * both ways of logging out. With a session made by TestSupport.login, logout clears everything at
 * once. After a real AppAuth sign-in, logout first starts a browser request to end the server's
 * session and only clears the local session when that request returns. tearDown logs out after
 * every test so session and Realm data do not carry over.
 */
package nl.obdebex.android.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import io.realm.Realm
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import nl.obdebex.android.TestSupport
import nl.obdebex.android.data.Model
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.User
import nl.obdebex.android.ui.dashboard.MainActivity
import nl.obdebex.android.ui.intro.IntroActivity
import nl.obdebex.android.ui.settings.SettingsActivity
import nl.obdebex.android.wl.witteveenbos.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @After
    fun tearDown() = TestSupport.logout()

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Several setting rows contain a TextView with the same id value, so the lookup starts inside
     * the given row to read that row's own text.
     */
    private fun SettingsActivity.value(id: Int) = findViewById<View>(id).findViewById<TextView>(R.id.value).text.toString()

    @Test
    fun showsTheVersionAndTheCurrentLanguage() {
        TestSupport.login()
        val settings = settings()

        assertEquals("Acme Engineering release 1.6.5 (45)", settings.findViewById<TextView>(R.id.versionText).text)
        assertEquals("English", settings.value(R.id.changeLanguageSetting))
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.logoutSetting).visibility)
    }

    // Picks a language; returns the dashboard started then.
    private fun choose(settings: SettingsActivity, which: Int): MainActivity {
        settings.findViewById<View>(R.id.changeLanguageSetting).performClick()
        // The index is the position in the language dialog's list; as the test below shows, 0
        // picks English and 1 picks Dutch.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which)
        val started = shadowOf(settings).nextStartedActivity
        // CLEAR_TASK with NEW_TASK means the restarted dashboard replaces the whole back stack
        // instead of sitting on top of screens built in the old language.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        // The captured intent is built into a real MainActivity so its text can be checked in the
        // chosen language.
        return Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
    }

    @Test
    fun choosingDutchRestartsTheDashboardInDutchAndEnglishBack() {
        TestSupport.login()

        val dutch = choose(settings(), 1)
        // The welcome text is filled in asynchronously, so the test polls for the Dutch greeting.
        TestSupport.waitUntil { dutch.findViewById<TextView>(R.id.welcomeText).text == "Welkom Jan van Dijk" }

        // A new settings activity is created so its title and labels are built under the new
        // language.
        val settings = settings()
        assertEquals("Instellingen", settings.title)
        assertEquals("Nederlands", settings.value(R.id.changeLanguageSetting))
        val english = choose(settings, 0)
        TestSupport.waitUntil { english.findViewById<TextView>(R.id.welcomeText).text == "Welcome Jan van Dijk" }
    }

    @Test
    fun logoutClearsTheSessionAndTheUsersData() {
        TestSupport.login()
        val settings = settings()

        settings.findViewById<View>(R.id.logoutSetting).performClick()

        assertTrue(settings.isFinishing)
        assertEquals("You are logged out", ShadowToast.getTextOfLatestToast())
        assertNull(SessionManager.getSession().token)
        // A local logout also deletes the stored user rows, not just the token.
        assertEquals(0, Realm.getDefaultInstance().where(User::class.java).count())
    }

    @Test
    fun logoutAfterSignInEndsTheServersSessionFirst() {
        TestSupport.server
        installBrowser()
        // The session here comes from the AppAuth sign-in, not from TestSupport.login. That is
        // what makes logout go through the server first.
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val started = startSignIn(intro)
        shadowOf(intro).receiveResult(started.intent, Activity.RESULT_OK, answer(started, "welkom"))
        // Waiting for the user is enough; the intro finishing is not needed here.
        TestSupport.waitUntil { SessionManager.currentUser != null }
        val settings = settings()

        settings.findViewById<View>(R.id.logoutSetting).performClick()
        // Logout starts an activity for a result, and the test expects request code 1001.
        val logout = shadowOf(settings).nextStartedActivityForResult
        assertEquals(1001, logout.requestCode)
        // The local session waits while the browser ends the server's session.
        val token = SessionManager.getSession().token!!
        // Opening the logout URI by hand plays the browser's part, and a 302 is taken as the
        // server having ended the session.
        assertEquals(302, (URL(logout.intent.data.toString()).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }.responseCode)
        // The server now refuses the old token while the app still holds it, which shows the local
        // session waits for the result.
        assertThrows(IOException::class.java) { Model.request("api/me", token) }
        // Even a cancelled result with no data completes the local logout.
        shadowOf(settings).receiveResult(logout.intent, Activity.RESULT_CANCELED, null)

        assertEquals("You are logged out", ShadowToast.getTextOfLatestToast())
        assertNull(SessionManager.getSession().token)
    }

    @Test
    fun withoutASessionTheAccountSectionIsHidden() {
        val settings = settings()

        // Without a session both the header and the logout row are hidden.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.logoutSettingHeader).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.logoutSetting).visibility)
    }
}

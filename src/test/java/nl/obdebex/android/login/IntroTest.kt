/*
 * Robolectric tests of the intro screen: paging, sign-in through AppAuth against the test server,
 * the login help menu item, the alternative code login and the back press. The top-level helpers
 * form one flow. installBrowser registers an activity that handles http and https views so AppAuth
 * can start. startSignIn presses the skip button until the login click starts the authorization
 * intent, and answer sends that intent's authorize URI through signIn and wraps the redirect as
 * AppAuth's result, which the tests hand back with receiveResult. Each test that talks to the
 * server reads TestSupport.server first, and tearDown logs out after every test so no session
 * carries over.
 */
package nl.obdebex.android.login

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import io.realm.Realm
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import nl.obdebex.android.TestSupport
import nl.obdebex.android.data.Model
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.help.FAQCategory
import nl.obdebex.android.ui.help.HelpActivity
import nl.obdebex.android.ui.help.LoginHelpActivity
import nl.obdebex.android.ui.intro.IntroActivity
import nl.obdebex.android.ui.intro.LoginFallbackActivity
import nl.obdebex.android.wl.witteveenbos.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast

/**
 * The stand-in's sign-in page, answered as a browser does: its form posts the request's
 * parameters with the name and password. Returns the redirect's location.
 */
fun signIn(authorizeUri: Uri, password: String): Uri {
    // The GET only confirms that the authorize URI serves a page with a form. The form's fields
    // are not parsed: the POST below rebuilds them from the request's own query.
    assertTrue(URL(authorizeUri.toString()).readText().contains("<form"))
    // The query is stripped from the URL so the parameters travel only in the POST body, as a
    // submitted form would send them.
    val connection = URL(authorizeUri.buildUpon().clearQuery().build().toString()).openConnection() as HttpURLConnection
    // Without this the connection would follow the 302 itself, and the Location header read below
    // would be lost.
    connection.instanceFollowRedirects = false
    connection.doOutput = true
    // encodedQuery is reused as it is, so it stays URL-encoded. The username and the given
    // password are appended unencoded.
    connection.outputStream.use { it.write("${authorizeUri.encodedQuery}&username=jan&password=$password".toByteArray()) }
    // A wrong password also comes back as a 302. The failure shows only as an error parameter in
    // the redirect, which answer checks.
    assertEquals(302, connection.responseCode)
    return Uri.parse(connection.getHeaderField("Location"))
}

// A browser on the device, which AppAuth needs to open the sign-in page.
fun installBrowser() {
    // The package and activity names are arbitrary. What matters is an installed package whose
    // activity takes ACTION_VIEW with the browsable category for http and https, the shape AppAuth
    // looks for when it picks a browser.
    val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
    shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
        installPackage(PackageInfo().apply { packageName = browser.packageName; versionName = "1"; signatures = arrayOf(Signature("01")) })
        addActivityIfNotPresent(browser)
        addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
    }
}

// Skips to the last page and presses login; returns the sign-in request.
fun startSignIn(intro: IntroActivity): ShadowActivity.IntentForResult {
    // On the first page the first click jumps to the last page and turns the label into "Log in",
    // and the second click starts sign-in. If the intro is already on the last page, as in the
    // second round of the refused test, only one click is made.
    val button = intro.findViewById<Button>(R.id.introSkipButton)
    if (button.text != "Log in") button.performClick()
    button.performClick()
    // Robolectric hands out each started intent once, so this must be read right after the click
    // that started it.
    return shadowOf(intro).nextStartedActivityForResult
}

/**
 * Rebuilds the AuthorizationRequest from the JSON that the started intent carries under
 * "authRequest". A response built from it then carries the same state and redirect URI, and the !!
 * throws if the extra is absent.
 */
fun request(started: ShadowActivity.IntentForResult) = AuthorizationRequest.jsonDeserialize(started.intent.getStringExtra("authRequest")!!)

// The stand-in's redirect for the started request, as AppAuth hands it back.
fun answer(started: ShadowActivity.IntentForResult, password: String): Intent {
    // The "authIntent" extra is the browser intent; its data is the authorize URI that signIn
    // posts to.
    val redirect = signIn(started.intent.getParcelableExtra<Intent>("authIntent")!!.data!!, password)
    // An error parameter in the redirect selects the exception intent, otherwise the code and
    // state are read into a response for the same request. The tests deliver both with RESULT_OK,
    // so the intro must tell them apart by the intent's content.
    return if (redirect.getQueryParameter("error") == null) AuthorizationResponse.Builder(request(started)).fromUri(redirect).build().toIntent()
        else AuthorizationException.fromOAuthRedirect(redirect).toIntent()
}

@RunWith(RobolectricTestRunner::class)
class IntroTest {
    @After
    fun tearDown() = TestSupport.logout()

    /**
     * setup() drives the activity through create, start and resume, so its views and options menu
     * exist before a test touches them.
     */
    private fun intro() = Robolectric.buildActivity(IntroActivity::class.java).setup()

    @Test
    fun skipJumpsToTheLastOfFivePagesWhereTheButtonLogsIn() {
        val intro = intro().get()
        val pager = intro.findViewById<ViewPager>(R.id.introViewPager)
        val button = intro.findViewById<Button>(R.id.introSkipButton)
        // Five pages, so skip lands on index 4.
        assertEquals(5, pager.adapter!!.count)
        assertEquals("Safe work together", pager.getChildAt(0).findViewById<TextView>(R.id.introPageTitle).text)
        assertEquals("Skip", button.text)

        button.performClick()

        assertEquals(4, pager.currentItem)
        assertEquals("Log in", button.text)
    }

    @Test
    fun signInWithTheStandInLogsIn() {
        // The value is discarded; the read is there only for what initialising the server does.
        TestSupport.server
        installBrowser()
        val intro = intro().get()

        val started = startSignIn(intro)
        assertEquals(1000, started.requestCode)
        // The answer intent is passed as result data with RESULT_OK, the way AppAuth's own
        // activity hands the outcome back.
        shadowOf(intro).receiveResult(started.intent, Activity.RESULT_OK, answer(started, "welkom"))
        // The code exchange finishes asynchronously, so the test polls instead of asserting at
        // once.
        TestSupport.waitUntil { intro.isFinishing }

        assertEquals("You are logged in", ShadowToast.getTextOfLatestToast())
        // The user is loaded after the intro finishes, so a second wait is needed for the name.
        TestSupport.waitUntil { SessionManager.currentUser?.fullname == "Jan van Dijk" }
    }

    @Test
    fun refusedSignInOrFailedExchangeSaysLoginFailed() {
        TestSupport.server
        installBrowser()
        val intro = intro().get()

        var started = startSignIn(intro)
        shadowOf(intro).receiveResult(started.intent, Activity.RESULT_OK, answer(started, "wrong"))
        // The refused case needs only the main looper idled, while the second case below must poll
        // because its failure comes from the server's exchange.
        shadowOf(intro.mainLooper).idle()
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast())

        // A code the server never gave out is refused at the exchange.
        ShadowToast.reset()
        // The intro is still on the last page, so startSignIn clicks only once this time.
        started = startSignIn(intro)
        shadowOf(intro).receiveResult(started.intent, Activity.RESULT_OK,
                AuthorizationResponse.Builder(request(started)).setAuthorizationCode("unknown").build().toIntent())
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Login failed" }
        // A failed exchange must not leave a token behind.
        assertNull(SessionManager.getSession().token)
    }

    @Test
    fun helpItemShowsOnlyWhileTheLoginFaqHasItemsAndOpensThem() {
        TestSupport.server
        // The FAQ is fetched into Realm, and the test waits for categories before building the
        // intro, because the menu item's visibility is decided from that stored data.
        Model.loadFaq()
        TestSupport.waitUntil { Realm.getDefaultInstance().where(FAQCategory::class.java).count() > 0 }
        val intro = intro().get()
        // Idling lets the options menu be created and prepared before its items are read.
        shadowOf(intro.mainLooper).idle()
        assertTrue(menu(intro).findItem(R.id.menu_help_login).isVisible)

        shadowOf(intro).clickMenuItem(R.id.menu_help_login)
        // The captured intent is used to build the help activity so any extras it carries arrive
        // as they would in the app.
        val loginHelp = Robolectric.buildActivity(LoginHelpActivity::class.java, shadowOf(intro).nextStartedActivity).setup().get()
        // Only the login category's questions are listed, in stored order.
        assertEquals(listOf("Waar vind ik mijn toegangscode?", "I forgot my password."), questions(loginHelp))
        // findViewById returns the first faqAnswer in the list, which belongs to the first
        // question.
        assertEquals("Je toegangscode krijg je van je leidinggevende.", loginHelp.findViewById<TextView>(R.id.faqAnswer).text)
        // The full help shows every category.
        assertEquals(4, questions(Robolectric.buildActivity(HelpActivity::class.java).setup().get()).size)

        // Only the items are cleared and the category stays, so the menu check depends on the
        // category having items, not on whether it exists.
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.where(FAQCategory::class.java).equalTo(FAQCategory.ID, "login").findFirst()!!.items.clear()
        }
        // Invalidating and then idling re-runs menu preparation, so visibility is computed again
        // from the emptied data.
        intro.invalidateOptionsMenu()
        shadowOf(intro.mainLooper).idle()
        assertFalse(menu(intro).findItem(R.id.menu_help_login).isVisible)
    }

    // The options menu as the action bar holds it.
    private fun menu(activity: Activity) = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu

    /**
     * Collects question texts from the help list's children in order; mapNotNull skips children
     * that have no faqQuestion view.
     */
    private fun questions(activity: Activity) = activity.findViewById<LinearLayout>(R.id.helpList).let { list ->
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.faqQuestion)?.text?.toString() }
    }

    @Test
    fun alternativeLoginWithAWrongCodeIsNotValidAndWithAGoodOneLogsIn() {
        TestSupport.server
        // The controller is kept so the intro can be paused and resumed the way it is when another
        // screen covers it.
        val controller = intro()
        val intro = controller.get()
        shadowOf(intro).clickMenuItem(R.id.menu_alternative_login)
        // The intro is paused while the fallback screen is in front. The resume further down is
        // the point at which the intro sees the new session.
        controller.pause()
        val fallback = Robolectric.buildActivity(LoginFallbackActivity::class.java, shadowOf(intro).nextStartedActivity).setup().get()
        val code = fallback.findViewById<EditText>(R.id.loginCodeText)
        val button = fallback.findViewById<Button>(R.id.loginCodeButton)

        code.setText("WRONG")
        button.performClick()
        // The server's rejection arrives asynchronously. The fallback stays open and no token is
        // stored.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "This login code is not valid" }
        assertFalse(fallback.isFinishing)
        assertNull(SessionManager.getSession().token)

        code.setText("JAN-1234")
        button.performClick()
        // A valid code closes the fallback once the session exists.
        TestSupport.waitUntil { fallback.isFinishing }

        // Back on the intro, the new session closes it.
        controller.resume()
        TestSupport.waitUntil { intro.isFinishing }
        assertEquals("You are logged in", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backOnTheIntroLeavesTheApp() {
        val intro = intro().get()
        intro.onBackPressed()
        assertTrue(intro.isFinishing)
    }
}

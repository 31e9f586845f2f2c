/*
 * Checks the session lifecycle under Robolectric. A good access code stores the session and loads
 * the user's data, and a wrong one stores nothing. A stored session survives a wiped token and
 * Realm, and clearing a session removes user data but keeps the FAQ. TestSupport handles login and
 * the server, and tearDown logs out after each test, so each test starts without a session.
 */
package nl.obdebex.android

import android.app.Activity
import io.realm.Realm
import nl.obdebex.android.auth.AuthManager
import nl.obdebex.android.data.Model
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.Incident
import nl.obdebex.android.model.objects.IncidentCause
import nl.obdebex.android.model.objects.IncidentType
import nl.obdebex.android.model.objects.Project
import nl.obdebex.android.model.objects.ToDoItem
import nl.obdebex.android.model.objects.User
import nl.obdebex.android.model.objects.help.FAQCategory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    /**
     * A getter, so each use asks Realm for the default instance again rather than holding one
     * field across tests.
     */
    private val realm get() = Realm.getDefaultInstance()

    @After
    fun tearDown() = TestSupport.logout()

    @Test
    fun goodCodeStoresSessionAndLoadsTheUsersData() {
        TestSupport.login()

        assertEquals(Model.token.value, SessionManager.getSession().token)
        val user = SessionManager.currentUser!!
        assertEquals("Jan van Dijk", user.fullname)
        // The expected counts describe the sample data the test server returns.
        assertEquals(3, user.toDoItems.size)
        assertEquals(2, user.incidents.size)
        assertEquals(2, realm.where(Project::class.java).count())
        assertEquals(3, realm.where(IncidentType::class.java).count())
        assertEquals(3, realm.where(IncidentCause::class.java).count())
        // The public inspection is stored beside the user's items.
        assertEquals(4, realm.where(ToDoItem::class.java).count())
        // The inspection's results are linked to the stored project with its number.
        val inspection = user.toDoItems.first { it.inspection != null }.inspection!!
        assertEquals(realm.where(Project::class.java).equalTo(Project.EXTERNAL_ID, inspection.projectNumber).findFirst()!!.id,
                inspection.results!!.projectId)
    }

    @Test
    fun wrongCodeIsInvalidAndStoresNothing() {
        // The value is unused; only accessing TestSupport.server matters here, since this test
        // does not go through login.
        TestSupport.server
        var result: Boolean? = null
        // The callback receives true for an invalid code, as the assertion below expects.
        SessionManager.validateAccessToken(Robolectric.buildActivity(Activity::class.java).get(), "WRONG") { result = it }
        // validateAccessToken answers asynchronously, so the test polls until the callback has
        // run.
        TestSupport.waitUntil { result != null }

        assertTrue(result!!)
        assertNull(SessionManager.getSession().token)
        assertEquals(0, realm.where(User::class.java).count())
    }

    @Test
    fun sessionIsRestoredAfterRestart() {
        TestSupport.login()
        val token = Model.token.value
        // A restart: the token and Realm's data are gone, the stored session is not.
        Model.token.onNext("")
        realm.executeTransaction { it.deleteAll() }

        // The user is loaded again asynchronously from the stored session alone, hence the wait
        // that follows.
        AuthManager.restoreSession()
        TestSupport.waitUntil { SessionManager.currentUser != null }

        assertEquals(token, Model.token.value)
        assertEquals("Jan van Dijk", SessionManager.currentUser!!.fullname)
    }

    @Test
    fun clearSessionRemovesSessionAndUserDataButKeepsTheFaq() {
        TestSupport.login()
        // Waits for the FAQ to load, so the final check has data that must survive the clearing.
        TestSupport.waitUntil { realm.where(FAQCategory::class.java).count() > 0 }

        SessionManager.clearSession(RuntimeEnvironment.getApplication())

        assertNull(SessionManager.getSession().token)
        // Clearing leaves the token as an empty string, not null.
        assertEquals("", Model.token.value)
        assertEquals(0, realm.where(User::class.java).count())
        assertEquals(0, realm.where(Incident::class.java).count())
        assertTrue(realm.where(FAQCategory::class.java).count() > 0)
    }
}

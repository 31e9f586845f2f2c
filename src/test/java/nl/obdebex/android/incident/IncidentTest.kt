package nl.obdebex.android.incident

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import nl.obdebex.android.TestSupport
import nl.obdebex.android.data.Model
import nl.obdebex.android.extensions.LanguageManager
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.EmbeddedIncidents
import nl.obdebex.android.model.objects.Incident
import nl.obdebex.android.model.objects.IncidentType
import nl.obdebex.android.ui.incident.IncidentActivity
import nl.obdebex.android.ui.incident.IncidentChooseActivity
import nl.obdebex.android.ui.incident.IncidentOverviewActivity
import nl.obdebex.android.wl.witteveenbos.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IncidentTest {
    @After
    fun tearDown() = TestSupport.logout()

    /**
     * Idling after setup lets the list bind the user's incidents before any rows are read.
     */
    private fun overview() = Robolectric.buildActivity(IncidentOverviewActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Only rows currently attached to the RecyclerView are returned.
     */
    private fun Activity.rows() = findViewById<RecyclerView>(R.id.incidentRecyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun incidentActivity(intent: Intent) = Robolectric.buildActivity(IncidentActivity::class.java, intent).setup().get()

    /** Opens the picker the activity asked for and clicks the row at [position], or closes it. */
    private fun pick(activity: IncidentActivity, viewId: Int, position: Int?) {
        activity.findViewById<View>(viewId).performClick()
        // The pending request keeps the intent and request code, which receiveResult needs to
        // route the picker's answer back.
        val request = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(IncidentChooseActivity::class.java, request.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // android.R.id.home is the up button, used to leave the picker without making a choice.
        if (position == null) shadowOf(picker).clickMenuItem(android.R.id.home)
        else picker.findViewById<RecyclerView>(R.id.incidentOptionView).getChildAt(position).performClick()
        assertTrue(picker.isFinishing)
        // The picker's result code and data are passed back against the original request, as the
        // system would do when the picker finishes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun overviewListsIncidentsNewestFirstWithLocalisedTypeStateAndDate() {
        // The language is set before login and before the overview opens, so type names, states
        // and dates come out in Dutch.
        LanguageManager.setLanguage(LanguageManager.Language.DUTCH)
        TestSupport.login()

        val rows = overview().rows()

        assertEquals(2, rows.size)
        // The newest incident is listed first.
        assertEquals(listOf("Vallend voorwerp", "Gewijzigd"), listOf(rows[0].text(R.id.incidentTitleView), rows[0].text(R.id.incidentStateView)))
        // Only the date part before the comma is compared, not the time that follows.
        assertTrue(rows[0].text(R.id.incidentDateView).startsWith("28 november 2026, "))
        assertEquals(listOf("Val", "Ontvangen"), listOf(rows[1].text(R.id.incidentTitleView), rows[1].text(R.id.incidentStateView)))
        assertTrue(rows[1].text(R.id.incidentDateView).startsWith("3 november 2026, "))
    }

    @Test
    fun titleFallsBackToTheTypesNameThenTheNoTypeTitle() {
        TestSupport.login()
        val incidents = SessionManager.currentUser!!.incidents
        Realm.getDefaultInstance().executeTransaction {
            // Type 1 loses its string resource; incident 2 loses its type.
            it.where(IncidentType::class.java).equalTo(IncidentType.ID, 1).findFirst()!!.locKey = "incident_type_unknown"
            incidents.first { i -> i.id == 2L }.type = null
        }

        val rows = overview().rows()

        // With its string key unknown, type 1 falls back to the type's own name. Incident 2, now
        // without a type, gets the no-type title; being the newer incident, it is row 0.
        assertEquals("Fall", rows[1].text(R.id.incidentTitleView))
        assertEquals("Incident without type", rows[0].text(R.id.incidentTitleView))
    }

    @Test
    fun withoutIncidentsTheEmptyStateShows() {
        TestSupport.login("PIET-5678")

        val activity = overview()

        assertEquals(0, activity.rows().size)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyIncidentIconView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyIncidentLabelView).visibility)
    }

    @Test
    fun newIncidentIsPickedSavedAndListed() {
        TestSupport.login()
        val overview = overview()
        assertEquals(View.GONE, overview.findViewById<View>(R.id.emptyIncidentLabelView).visibility)
        overview.findViewById<View>(R.id.fab).performClick()
        // The floating button starts IncidentActivity, and that started intent is reused to build
        // the form under test.
        val activity = incidentActivity(shadowOf(overview).nextStartedActivity)

        // Picking row 2 of the type list shows "Near miss" and stores the type as "3". Closing the
        // cause picker leaves the field blank and the cause null.
        pick(activity, R.id.incidentTypeView, 2)
        pick(activity, R.id.incidentCauseView, null)
        assertEquals("Near miss", activity.findViewById<TextView>(R.id.incidentTypeView).text.toString())
        assertEquals("", activity.findViewById<TextView>(R.id.incidentCauseView).text.toString())
        activity.findViewById<EditText>(R.id.incidentDescriptionView).setText("Bijna geraakt")
        activity.findViewById<View>(R.id.incidentSaveButton).performClick()

        assertTrue(activity.isFinishing)
        // The new incident gets id 3, after the two sample incidents, and is saved locally as
        // modified before it is sent.
        val saved = SessionManager.currentUser!!.incidents.first { it.id == 3L }
        assertEquals(listOf("3", null, "Bijna geraakt", Incident.STATE_MODIFIED), listOf(saved.type, saved.cause, saved.description, saved.state))
        // The state leaves STATE_MODIFIED only after the upload has been answered, so this waits
        // for the post to finish.
        TestSupport.waitUntil { saved.state != Incident.STATE_MODIFIED }
        val sent = Model.gson.fromJson(Model.request("api/incidents", SessionManager.getSession().token), EmbeddedIncidents::class.java).incidents!!
        assertEquals("Bijna geraakt", sent.last().description)
        val rows = overview.rows()
        assertEquals(3, rows.size)
        // The overview, still open, has picked up the new incident at the top with the Received
        // state.
        assertEquals(listOf("Near miss", "Received"), listOf(rows[0].text(R.id.incidentTitleView), rows[0].text(R.id.incidentStateView)))
    }

    @Test
    fun incidentTheServerRefusesIsMarkedFailed() {
        TestSupport.login()
        // A session that the server does not know.
        SessionManager.startSession(Model.application, "expired")
        val overview = overview()
        overview.findViewById<View>(R.id.fab).performClick()

        // The form is saved with nothing filled in. The overview still gains a third row, and the
        // refused upload shows it as Sending failed.
        incidentActivity(shadowOf(overview).nextStartedActivity).findViewById<View>(R.id.incidentSaveButton).performClick()

        TestSupport.waitUntil { overview.rows().size == 3 && overview.rows()[0].text(R.id.incidentStateView) == "Sending failed" }
    }

    @Test
    fun rowOpensTheIncidentReadOnly() {
        TestSupport.login()
        val overview = overview()

        overview.rows()[1].performClick()
        val intent = shadowOf(overview).nextStartedActivity
        // A row click hands the very same managed incident to the form through
        // SessionManager.incident.
        assertSame(SessionManager.currentUser!!.incidents.first { it.id == 1L }, SessionManager.incident)
        val activity = incidentActivity(intent)

        assertEquals("Fall", activity.findViewById<TextView>(R.id.incidentTypeView).text.toString())
        assertEquals("Slippery floor", activity.findViewById<TextView>(R.id.incidentCauseView).text.toString())
        assertEquals("Uitgegleden op natte vloer in de bouwkeet.", activity.findViewById<EditText>(R.id.incidentDescriptionView).text.toString())
        // Read-only means the fields are disabled and the save button is hidden.
        assertFalse(activity.findViewById<View>(R.id.incidentTypeView).isEnabled)
        assertFalse(activity.findViewById<View>(R.id.incidentDescriptionView).isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.incidentSaveButton).visibility)
        activity.findViewById<View>(R.id.incidentTypeView).performClick()
        // Clicking the disabled type field starts no picker.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

package nl.obdebex.android.dashboard

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nl.obdebex.android.TestSupport
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.ui.dashboard.MainActivity
import nl.obdebex.android.ui.help.HelpActivity
import nl.obdebex.android.ui.incident.IncidentOverviewActivity
import nl.obdebex.android.ui.inspection.InspectionActivity
import nl.obdebex.android.ui.inspection.public_.PublicInspectionsActivity
import nl.obdebex.android.ui.intro.IntroActivity
import nl.obdebex.android.ui.settings.SettingsActivity
import nl.obdebex.android.ui.toolbox.ToolboxActivity
import nl.obdebex.android.wl.witteveenbos.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.ocpsoft.prettytime.PrettyTime
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun tearDown() = TestSupport.logout()

    private fun launch(aid: String? = null): ActivityController<MainActivity> {
        TestSupport.server
        val intent = Intent(Intent.ACTION_VIEW, aid?.let { Uri.parse("nl.obdebex.android.wl.witteveenbos://login?aid=$it") })
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun open(aid: String? = null) = launch(aid).get()

    /**
     * The user behind JAN-1234 has three open to-do items, so a pager count of 3 means login and
     * loading have finished. waitUntil gives up after 400 rounds of about 10 ms, roughly four
     * seconds.
     */
    private fun launchJan() = launch("JAN-1234").also { c -> TestSupport.waitUntil { c.get().pager.adapter?.count == 3 } }

    private fun openJan() = launchJan().get()

    private val MainActivity.pager get() = findViewById<ViewPager>(R.id.viewPager)

    /**
     * Selecting the page and idling the main looper lets the pager create its fragment.
     * instantiateItem then returns that fragment, and requireView throws if it has no view yet.
     */
    private fun MainActivity.page(position: Int): View {
        pager.currentItem = position
        shadowOf(getMainLooper()).idle()
        return ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, position) as Fragment).requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * createdFromResId is the resource id the shadow drawable was loaded from, so it can be
     * compared with R.drawable constants.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    private val MainActivity.sheet get() = BottomSheetBehavior.from(findViewById<View>(R.id.bottomSheet))
    /**
     * The toggle is taken to be the first ImageButton among the sheet toolbar's children. Idling
     * afterwards lets the sheet's state change settle before it is read.
     */
    private fun MainActivity.toggleSheet() {
        val toolbar = findViewById<Toolbar>(R.id.bottomSheetToolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun withoutSessionTheIntroOpens() {
        val activity = open()
        // nextStartedActivity hands back and removes the oldest intent the activity started; with
        // no session, that is the one for IntroActivity.
        assertEquals(IntroActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun goodLinkWelcomesTheUserAndPagesThroughHisItems() {
        val activity = openJan()
        assertEquals("Welcome Jan van Dijk", activity.findViewById<TextView>(R.id.welcomeText).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noContentText).visibility)
        // Expected descriptions and dates are read from the live user, so they stay in step with
        // the sample data.
        val items = SessionManager.currentUser!!.toDoItems

        activity.page(0).run {
            assertEquals("31 December 2026", text(R.id.date))
            assertEquals("Karin de Boer", text(R.id.author))
            assertEquals("Werkplekinspectie Kade Noord", text(R.id.title))
            assertEquals(items[0].description, text(R.id.description))
            assertEquals(R.drawable.cat_werkplekinspectie, findViewById<ImageView>(R.id.categoryImage).resId())
            assertEquals(R.drawable.cert_vca, (findViewById<LinearLayout>(R.id.certificatesLayout).getChildAt(0) as ImageView).resId())
        }
        activity.page(1).run {
            // The second item's date is shown as relative English text. The expected value is
            // therefore computed with PrettyTime from the same date instead of being written out.
            assertEquals(PrettyTime(Locale.ENGLISH).format(items[1].date), text(R.id.date))
            assertEquals("Werken op hoogte", text(R.id.title))
            assertEquals(R.drawable.cat_toolbox, findViewById<ImageView>(R.id.categoryImage).resId())
        }
        activity.page(2).run {
            val meeting = items[2].toolbox!!.blocks[0].meetingBlock!!.meetingDate
            // A toolbox meeting shows the meeting date of its first block's meeting block: day,
            // month name, year and 24-hour time, followed by " h".
            assertEquals(SimpleDateFormat("d MMMM yyyy HH:mm", Locale.ENGLISH).format(meeting) + " h", text(R.id.date))
            assertEquals("Location: Bouwkeet Kade Noord", text(R.id.description))
            assertEquals("Toolbox meeting", text(R.id.title))
            assertEquals("Show meeting", text(R.id.executeButton))
            assertEquals(R.drawable.cat_toolbox_meeting, findViewById<ImageView>(R.id.categoryImage).resId())
        }
    }

    @Test
    fun userWithoutItemsSeesTheEmptyState() {
        val activity = open("PIET-5678")
        // This user has no to-do items, so there is no pager count to wait for; the welcome text
        // serves as the sign that loading ended.
        TestSupport.waitUntil { activity.findViewById<TextView>(R.id.welcomeText).text.toString() == "Welcome Piet Jansen" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noContentImage).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noContentText).visibility)
    }

    @Test
    fun executeOpensTheInspectionOrTheToolbox() {
        val activity = openJan()
        shadowOf(activity).nextStartedActivity // the intro

        // Page 0 is an inspection, so its execute button starts InspectionActivity with the
        // inspection's id. Page 1 is a toolbox and passes both the toolbox id and the assignment
        // id.
        activity.page(0).findViewById<Button>(R.id.executeButton).performClick()
        shadowOf(activity).nextStartedActivity.run {
            assertEquals(InspectionActivity::class.java.name, component!!.className)
            assertEquals("insp-1", getStringExtra("inspectionId"))
        }
        activity.page(1).findViewById<Button>(R.id.executeButton).performClick()
        shadowOf(activity).nextStartedActivity.run {
            assertEquals(ToolboxActivity::class.java.name, component!!.className)
            assertEquals("tb-1", getStringExtra("toolboxId"))
            assertEquals("a-2", getStringExtra("assignId"))
        }
    }

    @Test
    fun sheetTogglesAndListsTheDoneItems() {
        val activity = openJan()
        // Giving the first item's inspection results a date counts it as done. The pager drops to
        // two pages, and the item appears in the completed list of the bottom sheet.
        Realm.getDefaultInstance().executeTransaction { SessionManager.currentUser!!.toDoItems[0].inspection!!.results!!.date = Date() }
        TestSupport.waitUntil { activity.pager.adapter?.count == 2 }

        activity.toggleSheet()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.sheet.state)
        val list = activity.findViewById<RecyclerView>(R.id.completedRecyclerView)
        // childCount counts the rows laid out in the RecyclerView, here the one completed
        // inspection.
        assertEquals(1, list.childCount)
        assertEquals("Werkplekinspectie Kade Noord", list.getChildAt(0).text(R.id.completedTitle))

        activity.toggleSheet()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.sheet.state)
    }

    @Test
    fun pastMeetingKeepsTheExecuteLabel() {
        val activity = openJan()
        // Date(0) puts the meeting in the past. The button then reads "Start" instead of the "Show
        // meeting" seen for the same page in the paging test.
        Realm.getDefaultInstance().executeTransaction { SessionManager.currentUser!!.toDoItems[2].toolbox!!.blocks[0].meetingBlock!!.meetingDate = Date(0) }
        shadowOf(getMainLooper()).idle()
        assertEquals("Start", activity.page(2).text(R.id.executeButton))
    }

    @Test
    fun recreatedDashboardKeepsItsPage() {
        val controller = launchJan()
        controller.get().pager.currentItem = 2

        // recreate goes through saving and restoring instance state, so the selected page must
        // survive in that state for the assertion to hold.
        controller.recreate()
        shadowOf(getMainLooper()).idle()

        assertEquals(2, controller.get().pager.currentItem)
    }

    @Test
    fun destroyedDashboardNoLongerFollowsTheItems() {
        val controller = launchJan()
        // The full pause, stop, destroy sequence runs before the items are cleared. The assertion
        // then checks that clearing every item no longer reaches the destroyed screen: the
        // empty-state text stays hidden.
        controller.pause().stop().destroy()

        Realm.getDefaultInstance().executeTransaction { SessionManager.currentUser!!.toDoItems.clear() }
        shadowOf(getMainLooper()).idle()

        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.noContentText).visibility)
    }

    @Test
    fun backCollapsesAnExpandedSheetBeforeLeaving() {
        val activity = openJan()
        activity.toggleSheet()
        // The first back press only collapses the expanded sheet and leaves the activity running.
        // The second, with the sheet collapsed, finishes it.
        activity.onBackPressed()
        shadowOf(getMainLooper()).idle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.sheet.state)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuEntriesOpenTheirScreens() {
        val activity = openJan()
        // Draining the intro intent first means each nextStartedActivity in the loop reads the
        // intent started by the menu item just clicked.
        shadowOf(activity).nextStartedActivity
        mapOf(R.id.menu_incidentmeldingen to IncidentOverviewActivity::class.java, R.id.menu_settings to SettingsActivity::class.java,
                R.id.menu_help to HelpActivity::class.java, R.id.menu_public_inspections to PublicInspectionsActivity::class.java).forEach { (id, screen) ->
            shadowOf(activity).clickMenuItem(id)
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun wrongLinkShowsNotValid() {
        val activity = open("WRONG")
        // The test passes only once the latest toast carries the not-valid login message. If that
        // never happens, it fails after waitUntil's 400 tries.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.login_popup_not_valid) }
    }
}

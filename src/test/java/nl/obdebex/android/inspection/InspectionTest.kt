package nl.obdebex.android.inspection

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import java.io.File
import java.util.Date
import nl.obdebex.android.TestSupport
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.Photo
import nl.obdebex.android.model.objects.Remark
import nl.obdebex.android.model.objects.inspection.InspectionItem
import nl.obdebex.android.ui.inspection.InspectionActivity
import nl.obdebex.android.ui.inspection.RemarkFragment
import nl.obdebex.android.ui.inspection.public_.PublicInspectionsActivity
import nl.obdebex.android.ui.shared.photoselection.PhotoPickerView
import nl.obdebex.android.wl.witteveenbos.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Opens an item of a started inspection screen, as a tap on its row does.
 */
fun openItem(id: String = "insp-1", index: Int = 0): InspectionActivity {
    // Idling before the tap lets the item list bind, so the view holder at the index exists. The
    // second idle lets the remark fragment be added.
    val activity = Robolectric.buildActivity(InspectionActivity::class.java, Intent().putExtra("inspectionId", id)).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    activity.findViewById<RecyclerView>(R.id.inspectionItemsView).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/**
 * The item is looked up on the live user each time, so it reflects writes made by the screen.
 */
fun firstItem(): InspectionItem = SessionManager.currentUser!!.toDoItems.first { it.id == "insp-1" }.inspection!!.items[0]

@RunWith(RobolectricTestRunner::class)
class InspectionTest {
    @Before
    fun setUp() = TestSupport.login()

    @After
    fun tearDown() = TestSupport.logout()

    @Test
    fun typingARemarkSavesIt() {
        val activity = openItem()
        assertEquals("Steigers", activity.findViewById<TextView>(R.id.remarkTitle).text.toString())

        // Setting the text alone is expected to store it on the remark.
        activity.findViewById<EditText>(R.id.remarkText).setText("Leuning ontbreekt")

        assertEquals("Leuning ontbreekt", firstItem().remark!!.text)
    }

    @Test
    fun unsafeSwitchSaves() {
        openItem().findViewById<Switch>(R.id.unsafeSwith).performClick()

        assertTrue(firstItem().remark!!.isUnsafe)
    }

    @Test
    fun bindingAnotherRemarkLeavesTheFirstAsItWas() {
        val activity = openItem()
        activity.findViewById<Switch>(R.id.unsafeSwith).performClick()
        val second = SessionManager.currentUser!!.toDoItems.first { it.id == "insp-1" }.inspection!!.items[1]
        // The second item gets a new empty remark inside a transaction, because managed Realm
        // objects can only be changed within one.
        Realm.getDefaultInstance().executeTransaction { second.remark = it.createObject(Remark::class.java) }

        (activity.supportFragmentManager.fragments[0] as RemarkFragment).bind(second, second.remark!!)

        // The first remark keeps its unsafe flag, while the switch now shows the second, unset
        // remark.
        assertTrue(firstItem().remark!!.isUnsafe)
        assertFalse(activity.findViewById<Switch>(R.id.unsafeSwith).isChecked)
    }

    @Test
    fun deleteClearsTextUnsafeAndPhotosAndCloses() {
        val file = File.createTempFile("photo", ".png")
        val activity = openItem()
        activity.findViewById<EditText>(R.id.remarkText).setText("Los")
        activity.findViewById<Switch>(R.id.unsafeSwith).performClick()
        Realm.getDefaultInstance().executeTransaction { realm ->
            firstItem().remark!!.photos.add(realm.createObject(Photo::class.java).apply { this.file = file.path })
        }

        // performIdentifierAction runs the delete menu entry as if it had been tapped; the idle
        // lets the fragment removal go through.
        activity.findViewById<Toolbar>(R.id.remarkToolbar).menu.performIdentifierAction(R.id.menu_delete, 0)
        shadowOf(Looper.getMainLooper()).idle()

        val remark = firstItem().remark!!
        assertNull(remark.text)
        assertFalse(remark.isUnsafe)
        assertTrue(remark.photos.isEmpty())
        // Deleting also removes the photo file from disk, not just the Photo entry.
        assertFalse(file.exists())
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun completedInspectionsRemarkCantBeEdited() {
        Realm.getDefaultInstance().executeTransaction {
            // A results date marks the inspection as completed before the screen is opened.
            SessionManager.currentUser!!.toDoItems.first { it.id == "insp-1" }.inspection!!.results!!.date = Date()
        }

        val activity = openItem()

        val text = activity.findViewById<EditText>(R.id.remarkText)
        // A null key listener means the text cannot be typed into.
        assertNull(text.keyListener)
        assertFalse(activity.findViewById<Switch>(R.id.unsafeSwith).isClickable)
        // No add button.
        assertEquals(0, activity.findViewById<PhotoPickerView>(R.id.photoPickerView).childCount)
    }

    @Test
    fun publicInspectionsAreListedAndOpen() {
        val activity = Robolectric.buildActivity(PublicInspectionsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.publicInspectionsView)
        // The user's own self-assignable toolbox is not among them.
        assertEquals(1, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(InspectionActivity::class.java.name, started.component!!.className)
        assertEquals("pub-1", started.getStringExtra("inspectionId"))
        // The public inspection opens like any other; its second item, at index 1, has its own
        // title.
        assertEquals("Verlichting", openItem("pub-1", 1).findViewById<TextView>(R.id.remarkTitle).text.toString())
    }
}

/*
 * Tests adding, showing and deleting remark photos through the picker view of an open inspection
 * item. setUp logs in and registers a fake camera app and a fake gallery app with the shadow
 * package manager, giving the add dialog two sources to offer. Choosing a source starts an
 * activity for result. The tests play the other app's part by feeding a result back with
 * receiveResult. They then check the Photo entries in Realm, the files on disk and the picker's
 * child count, which is one per photo plus the add button.
 */
package nl.obdebex.android.inspection

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import androidx.core.content.FileProvider
import java.io.ByteArrayInputStream
import java.io.File
import nl.obdebex.android.TestSupport
import nl.obdebex.android.ui.inspection.InspectionActivity
import nl.obdebex.android.ui.shared.photofullscreen.FullScreenPhotoActivity
import nl.obdebex.android.ui.shared.photoselection.PhotoPickerView
import nl.obdebex.android.wl.witteveenbos.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PhotoTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The bytes of a drawable in the project serve as image content for the gallery results.
     */
    private val image = File("src/main/res/drawable/cert_vca.png").readBytes()

    @Before
    fun setUp() {
        // FileProvider caches its roots statically, and each test has other external files.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        TestSupport.login()
        // Each package gets a resolve entry for its intent, so a query for that intent finds that
        // app; the labels are what the dialog lists.
        registerApp("com.example.camera", "Camera", Intent(MediaStore.ACTION_IMAGE_CAPTURE))
        registerApp("com.example.gallery", "Gallery", Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
    }

    @After
    fun tearDown() = TestSupport.logout()

    private fun registerApp(pkg: String, label: String, intent: Intent) {
        val application = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = application })
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = application }
        })
    }

    private fun picker(activity: Activity) = activity.findViewById<PhotoPickerView>(R.id.photoPickerView)

    /** Taps the add button and picks the source at index in the dialog. */
    private fun addFrom(activity: InspectionActivity, index: Int): Intent {
        // The add button is the picker's last child.
        picker(activity).let { it.getChildAt(it.childCount - 1).performClick() }
        // Index 0 is the camera and index 1 the gallery, in the order the dialog lists them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    @Test
    fun addPhotoListsTheCameraAndGalleryApps() {
        val activity = openItem()
        picker(activity).let { it.getChildAt(it.childCount - 1).performClick() }

        assertEquals(listOf("Camera", "Gallery"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() })
    }

    @Test
    fun pickedAndCapturedPhotosAreListed() {
        val activity = openItem()
        val uri = Uri.parse("content://media/external/images/media/7")
        // Registering the stream makes reading the picked uri yield the image bytes.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(image))

        val pick = addFrom(activity, 1)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))

        val picked = File(firstItem().remark!!.photos[0].file!!)
        // A picked photo is copied into the app's external pictures folder with its bytes
        // unchanged.
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), picked.parentFile)
        assertArrayEquals(image, picked.readBytes())
        assertEquals(2, picker(activity).childCount)

        // The camera permission is granted before the camera source is chosen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val capture = addFrom(activity, 0)
        // The capture intent gives the camera an output uri from the app's file provider to write
        // the photo into.
        assertEquals("nl.obdebex.android.wl.witteveenbos.fileprovider", capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        // The capture result carries no data; the photo comes from the output file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)

        assertEquals(2, firstItem().remark!!.photos.size)
        assertEquals(3, picker(activity).childCount)
    }

    @Test
    fun cancelledChoicesAddNothing() {
        val activity = openItem()
        picker(activity).let { it.getChildAt(it.childCount - 1).performClick() }
        // Cancelling the dialog starts nothing. The gallery request that follows is answered with
        // RESULT_CANCELED, and neither adds a photo.
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        shadowOf(activity).receiveResult(addFrom(activity, 1), Activity.RESULT_CANCELED, null)

        assertTrue(firstItem().remark!!.photos.isEmpty())
        assertEquals(1, picker(activity).childCount)
    }

    @Test
    fun photoOpensFullScreenAndDeleteThereRemovesIt() {
        val activity = openItem()
        val uri = Uri.parse("content://media/external/images/media/8")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(image))
        shadowOf(activity).receiveResult(addFrom(activity, 1), Activity.RESULT_OK, Intent().setData(uri))
        val file = File(firstItem().remark!!.photos[0].file!!)

        (picker(activity).getChildAt(0) as ImageView).performClick()
        // The photo opens FullScreenPhotoActivity for result, so a delete done there comes back
        // through that result.
        val open = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(FullScreenPhotoActivity::class.java.name, open.component!!.className)
        val fullScreen = Robolectric.buildActivity(FullScreenPhotoActivity::class.java, open).setup().get()
        fullScreen.findViewById<ImageView>(R.id.deleteButton).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the confirmed delete finish the full-screen activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fullScreen.isFinishing)
        // The full-screen result is relayed to the inspection screen, after which the photo is
        // gone from the remark and its file from disk.
        shadowOf(activity).receiveResult(open, shadowOf(fullScreen).resultCode, shadowOf(fullScreen).resultIntent)

        assertTrue(firstItem().remark!!.photos.isEmpty())
        assertFalse(file.exists())
        assertEquals(1, picker(activity).childCount)
    }
}

/*
 * Lets a subclass attach photos to a Remark, taken with a camera app or chosen from a gallery
 * picker, and view or delete photos full screen. showPhotoSourceDialog and openFullScreenPhoto
 * first store the remark, and for viewing the photo, in fields, then launch another activity.
 * onActivityResult reads those fields back, writes a new Photo into Realm or deletes one, and
 * reports to the subclass through onPhotosChanged. For the camera, createImageFile must run before
 * the launch so that photoPath names the file the camera writes into.
 */
package nl.obdebex.android.ui.shared.photoselection

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import io.realm.Realm
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import nl.obdebex.android.extensions.letIfBothValid
import nl.obdebex.android.helpers.deletePhoto
import nl.obdebex.android.model.objects.Photo
import nl.obdebex.android.model.objects.Remark
import nl.obdebex.android.ui.shared.photofullscreen.FullScreenPhotoActivity
import nl.obdebex.android.wl.witteveenbos.R

abstract class PhotoSelectionFragment : Fragment() {

    companion object {
        /**
         * The three request codes tell the launched activities apart in onActivityResult; capture
         * or pick is chosen by whether the tapped intent is in captureIntents.
         */
        @Suppress("PrivatePropertyName")
        private val CAPTURE_REQUEST_CODE = 8991

        @Suppress("PrivatePropertyName")
        private val PICK_REQUEST_CODE = 8992

        @Suppress("PrivatePropertyName")
        private val FULL_SCREEN_REQUEST_CODE = 8993

        /**
         * Default shared preferences key, set to true once Dexter reports a permanent camera
         * denial; after that the dialog offers the app settings screen instead of asking again.
         */
        private val PERMANENTLY_DENIED_KEY = "PERMANENTLY_DENIED_CAMERA_PERMISSION"
    }

    /**
     * Absolute path of the newest file from createImageFile; the capture result stores it and then
     * clears it.
     */
    private var photoPath: String? = null
    /**
     * Remark being edited, kept while the external activity runs so its result can be attached; by
     * then it may no longer be valid, so each use checks isValid.
     */
    private var remark: Remark? = null
    /**
     * Photo shown full screen, used only when the full-screen activity asks for a delete.
     */
    private var photo: Photo? = null

    /**
     * When true, showPhotoSourceDialog and onActivityResult return without doing anything.
     */
    private var stateSaved: Boolean = false

    /**
     * Creates an empty JPEG named PHOTO_ plus a yyyyMMdd_HHmmss timestamp and a random part from
     * createTempFile, in the app's external Pictures directory (or the default temp directory when
     * that is null), and records its path in photoPath.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val image =
            File.createTempFile("PHOTO_${SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())}_",
                                ".jpg",
                                context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        photoPath = image.absolutePath
        return image
    }

    /**
     * Builds one explicit intent per installed app that can capture an image and one per app that
     * can pick from the media store, then lists their app labels in a dialog, with capture apps
     * first.
     */
    fun showPhotoSourceDialog(remark: Remark) {
        if (stateSaved) return

        this.remark = remark

        // The capture intent gets a FileProvider content URI for a fresh file so that the camera
        // app writes the full-size image there.
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        context?.let {
            try {
                val photoFile = createImageFile()
                capture.putExtra(MediaStore.EXTRA_OUTPUT,
                                 FileProvider.getUriForFile(
                                     it,
                                     "nl.obdebex.android.wl.witteveenbos.fileprovider", photoFile))
            } catch (ex: IOException) {
                // Without a target file the camera intent is offered without an output location,
                // and no path is kept for its result.
                photoPath = null
            }
        }
        val captureIntents: MutableList<Intent> = ArrayList()
        val captureList =
            context?.packageManager?.queryIntentActivities(capture, 0)
        // Each resolving activity gets its own copy of the intent with an explicit component, so
        // the dialog item launches that app directly.
        captureList?.forEach { info ->
            val intent = Intent(capture)
            intent.component = ComponentName(info.activityInfo.packageName,
                                             info.activityInfo.name)
            captureIntents.add(intent)
        }

        val pick =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val pickIntents: MutableList<Intent> = ArrayList()
        val pickList =
            context?.packageManager?.queryIntentActivities(pick, 0)
        pickList?.forEach { info ->
            val intent = Intent(pick)
            intent.component = ComponentName(info.activityInfo.packageName,
                                             info.activityInfo.name)
            pickIntents.add(intent)
        }

        // The dialog index maps straight back into allIntents, and captureIntents.contains tells
        // camera choices from picker choices.
        val allIntents = ArrayList<Intent>()
        allIntents.addAll(captureIntents)
        allIntents.addAll(pickIntents)

        AlertDialog.Builder(context, R.style.ObdeBexDialogTheme)
            .setTitle(R.string.photo_picker_pick_image_source_dialog_title)
            .setItems(allIntents.map {
                // Labels come from each component's package, so two activities from the same app
                // show the same label.
                context?.packageManager?.getApplicationLabel(
                    context?.packageManager?.getApplicationInfo(it.component?.packageName,
                                                                PackageManager.GET_META_DATA))
            }.toTypedArray()) { _, index ->
                val selectedIntent = allIntents[index]
                context?.let {
                    // Camera permission is needed only for capture intents; pick intents, or
                    // capture with permission already granted, launch at once in the else branch.
                    if (captureIntents.contains(selectedIntent) && ContextCompat.checkSelfPermission(it,
                                                                                                     Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                        val permanentlyDenied = sharedPrefs.getBoolean(PERMANENTLY_DENIED_KEY, false)
                        // After a permanent denial the system would not ask again, so this
                        // dialog's neutral button opens this app's details in system settings.
                        if (permanentlyDenied) {
                            AlertDialog.Builder(context, R.style.ObdeBexDialogTheme)
                                .setTitle(R.string.photo_picker_photos_add_photo_no_camera_permission_dialog_title)
                                .setMessage(R.string.photo_picker_photos_add_photo_no_camera_permission_dialog_message)
                                .setNeutralButton(R.string.photo_picker_photos_add_photo_no_camera_permission_dialog_neutral) { _, _ ->
                                    val appSettingsIntent =
                                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                               Uri.parse("package:nl.obdebex.android.wl.witteveenbos"))
                                    startActivity(appSettingsIntent)
                                }
                                .setNegativeButton(R.string.photo_picker_photos_add_photo_no_camera_permission_dialog_negative,
                                                   null)
                                .create()
                                .show()
                        } else {
                            // Asks for the camera permission and launches the chosen capture
                            // intent only if it is granted.
                            Dexter.withActivity(activity)
                                .withPermission(Manifest.permission.CAMERA)
                                .withListener(object : PermissionListener {
                                    override fun onPermissionRationaleShouldBeShown(
                                        permission: PermissionRequest?,
                                        token: PermissionToken?
                                    ) {
                                        // Continuing lets the system permission dialog appear
                                        // without an app-specific rationale.
                                        token?.continuePermissionRequest()
                                    }

                                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                        startActivityForResult(selectedIntent,
                                                               if (captureIntents.contains(
                                                                       selectedIntent
                                                                   )) CAPTURE_REQUEST_CODE else PICK_REQUEST_CODE)
                                    }

                                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                                        // Only a permanent denial is remembered; after an ordinary
                                        // denial nothing is launched, and the next tap asks again.
                                        if (response?.isPermanentlyDenied == true) {
                                            sharedPrefs.edit()
                                                .putBoolean(PERMANENTLY_DENIED_KEY, true)
                                                .apply()
                                        }
                                    }
                                })
                                .check()
                        }
                    } else {
                        startActivityForResult(selectedIntent,
                                               if (captureIntents.contains(selectedIntent)) CAPTURE_REQUEST_CODE else PICK_REQUEST_CODE)
                    }
                }
            }.setOnCancelListener {
                // Cancelling reports no change, passing the remark only while it is still valid.
                onPhotosChanged(if (this.remark?.isValid() == true) this.remark else null, false)
            }.create().show()
    }

    /**
     * Passes both the local file path and the remote URL and allows deletion unless readOnly; the
     * stored remark and photo are what a delete result acts on.
     */
    fun openFullScreenPhoto(remark: Remark, photo: Photo, readOnly: Boolean) {
        this.remark = remark
        this.photo = photo

        val intent = Intent(context, FullScreenPhotoActivity::class.java)
        intent.putExtra("intent_photoUri", photo.file)
        intent.putExtra("intent_photoUrl", photo.photo)
        intent.putExtra("intent_deletable", !readOnly)
        startActivityForResult(intent, FULL_SCREEN_REQUEST_CODE)
    }

    @SuppressLint("StaticFieldLeak")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (stateSaved) return

        // Set when a new Photo is stored; otherwise the subclass still gets onPhotosChanged with
        // changed set to false.
        var handled = false
        if (requestCode == PICK_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked image is copied into a new app-owned file so the Photo keeps a local
                // path that does not depend on the source content URI; createImageFile also
                // overwrites photoPath here.
                val uri = Uri.parse(data?.dataString)
                val outputFile = createImageFile()
                val inputStream = context?.contentResolver?.openInputStream(uri)
                inputStream.use {
                    FileOutputStream(outputFile).use { outputStream ->
                        inputStream?.let {
                            // Copies in 4 KiB chunks until read returns -1 at the end of the
                            // stream; a null stream leaves the new file empty.
                            val buffer = ByteArray(4 * 1024)
                            var read = it.read(buffer)
                            while (read != -1) {
                                outputStream.write(buffer, 0, read)
                                read = it.read(buffer)
                            }
                        }
                        outputStream.flush()
                    }

                    val realm = Realm.getDefaultInstance()
                    val currentRemark = remark
                    // The Photo is created only when the remark is still a valid object; otherwise
                    // the copied file stays on disk and the fallback below reports no change.
                    if (realm != null && currentRemark != null && currentRemark.isValid()) {
                        // Creating the Photo and adding it to the remark's photos happen in one
                        // transaction, so either both persist or neither does.
                        realm.executeTransaction {
                            val photo = realm.createObject(Photo::class.java)
                            photo.file = outputFile.absolutePath
                            remark?.photos?.add(photo)
                        }

                        onPhotosChanged(currentRemark, true)

                        handled = true
                    }
                    // Closed on both branches, because getDefaultInstance opens a reference that
                    // has to be released.
                    realm?.close()
                }
            }

            if (!handled) {
                onPhotosChanged(if (remark?.isValid() == true) remark else null, false)
            }
        } else if (requestCode == CAPTURE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val realm = Realm.getDefaultInstance()
                val currentRemark = remark
                // photoPath is null when createImageFile failed before the launch, so nothing is
                // stored and the fallback runs.
                if (realm != null && currentRemark != null && currentRemark.isValid() && photoPath != null) {
                    realm.executeTransaction {
                        val photo = realm.createObject(Photo::class.java)
                        photo.file = photoPath
                        remark?.photos?.add(photo)
                    }

                    // Cleared so that a later capture result cannot attach the same file a second
                    // time.
                    photoPath = null

                    onPhotosChanged(currentRemark, true)

                    handled = true
                }
                realm?.close()
            }
            if (!handled) {
                onPhotosChanged(if (remark?.isValid() == true) remark else null, false)
            }
        } else if (requestCode == FULL_SCREEN_REQUEST_CODE) {
            // Deletes only on an OK result that carries intent_delete set to true; deletePhoto
            // runs in a transaction on a Realm instance closed by use, and no onPhotosChanged call
            // follows.
            if (resultCode == Activity.RESULT_OK && data?.getBooleanExtra("intent_delete",
                                                                          false) == true) letIfBothValid(
                remark,
                photo
            ) { cRemark, cPhoto ->
                Realm.getDefaultInstance()?.use {
                    it.executeTransaction { cPhoto.deletePhoto() }
                }
            }
        }
    }

    /**
     * Called after a pick or capture result or a cancelled dialog; changed is true only when a new
     * Photo was stored, and remark is null once it is no longer valid.
     */
    abstract fun onPhotosChanged(
        remark: Remark?,
        changed: Boolean
    )

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

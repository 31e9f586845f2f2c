/*
 * Shows one photo full screen with its caption, given by URL or local URI in the launching intent.
 * onCreate reads the extras and shows the delete button only when deletion was allowed. Confirming
 * deletion returns RESULT_OK with a delete flag and the photo's URL and URI, so the caller can
 * tell which photo to remove. onResume draws the image on each resume through a throwaway Photo
 * object.
 */
package nl.obdebex.android.ui.shared.photofullscreen

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.chrisbanes.photoview.PhotoView
import nl.obdebex.android.activity.StartupActivity
import nl.obdebex.android.model.objects.Photo
import nl.obdebex.android.wl.witteveenbos.R

class FullScreenPhotoActivity : StartupActivity() {

    /**
     * Readable from outside but only set from the intent extras in onCreate.
     */
    var photoUrl: String? = null
        private set
    var photoUri: String? = null
        private set
    private var caption: String? = null
    private var deletable: Boolean? = false

    private var viewCache : HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_full_screen_photo)

        (findCachedView<ImageView>(R.id.close))!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }//fun onClick
        })//setOnClickListener

        photoUrl        = intent.extras?.getString("intent_photoUrl")
        photoUri        = intent.extras?.getString("intent_photoUri")
        caption         = intent.extras?.getString("intent_caption")
        // getBoolean yields false for a missing key, but the safe call yields null when there are
        // no extras at all; the == true check below treats both as not deletable.
        deletable       = intent.extras?.getBoolean("intent_deletable")

        findCachedView<ImageView>(R.id.deleteButton)!!.visibility = if (deletable == true) View.VISIBLE else View.GONE

        (findCachedView<ImageView>(R.id.deleteButton))!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {

                AlertDialog.Builder(this@FullScreenPhotoActivity, R.style.ObdeBexDialogTheme)
                    .setTitle(R.string.photo_viewer_delete_title)
                    .setMessage(R.string.photo_viewer_delete_message)
                    .setPositiveButton(R.string.photo_viewer_delete_positive) { _: DialogInterface, _: Int ->
                        Intent().apply {
                            putExtra("intent_delete", true)
                            putExtra("intent_photoUrl", photoUrl)
                            putExtra("intent_photoUri", photoUri)
                            setResult(Activity.RESULT_OK, this)
                            finish()
                        }
                    }
                    .setNegativeButton(R.string.photo_viewer_delete_negative, null)
                    .create()
                    .show()

            }//fun onClick
        })//setOnClickListener

    }//fun onCreate

    override fun onResume() {
        // Runs after onCreate has read the extras, so the Photo built here gets the URL as photo
        // and the URI as file; display draws it into the PhotoView, and a null caption clears the
        // caption text.
        super.onResume()

        //temporary Photo object, only used to display the image
        Photo().apply { photo = photoUrl; file = photoUri }.display(findCachedView<PhotoView>(R.id.photoView)!!)

        (findCachedView<TextView>(R.id.captionView))!!.text = caption
    }//fun onResume

    /**
     * Same caching lookup as ActionSetting.findCachedView.
     */
    fun <T : View>findCachedView(id : Int) : T? {
        if (viewCache == null) { viewCache = HashMap() }
        var view = viewCache!!.get(id)
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!!.put(id, view)
        }
        return view as T?
    }//fun findCachedView

    companion object

}

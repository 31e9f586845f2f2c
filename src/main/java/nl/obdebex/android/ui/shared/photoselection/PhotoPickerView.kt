/*
 * Shows a remark's photos as square thumbnails, followed by an add tile while not completed, and
 * rebuilds all children on each refresh. Setting remark drops the previous subscription and
 * subscribes to the new remark's photo list, so refresh runs at once and on each change. Setting
 * completed refreshes immediately. Taps go to the two listener properties, which the owning screen
 * sets.
 */
package nl.obdebex.android.ui.shared.photoselection

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import io.reactivex.disposables.Disposable
import nl.obdebex.android.model.objects.Photo
import nl.obdebex.android.model.objects.Remark
import nl.obdebex.android.wl.witteveenbos.R

/**
 * The remark's photos as thumbnails, followed by an add button unless the remark is completed.
 */
class PhotoPickerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Side of each square tile: 80 dp in pixels, for example 240 px at density 3.
     */
    private val size = (80 * resources.displayMetrics.density).toInt()
    private var photosSubscription: Disposable? = null

    var remark: Remark? = null
        set(value) {
            field = value
            // Emits at once, and again whenever the photos change.
            photosSubscription?.dispose()
            photosSubscription = value?.photos?.asChangesetObservable()?.subscribe { refresh() }
        }
    var completed: Boolean = false
        set(value) {
            field = value
            refresh()
        }
    var onAddClickListener: () -> Unit = { }
    var onPhotoClickListener: (remark: Remark, photo: Photo) -> Unit = { _, _ -> }

    private fun refresh() {
        removeAllViews()
        // A remark that is no longer valid in Realm shows no thumbnails, only the add tile when
        // allowed.
        remark?.takeIf { it.isValid() }?.let { r ->
            r.photos.forEach { photo ->
                addView(ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    photo.display(this, size, size)
                    setOnClickListener { onPhotoClickListener(r, photo) }
                }, LayoutParams(size, size))
            }
        }
        if (!completed) addView(ImageView(context).apply {
            setImageResource(R.drawable.ic_add_photo)
            contentDescription = context.getString(R.string.photo_picker_add_photo)
            setOnClickListener { onAddClickListener() }
        }, LayoutParams(size, size))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends the photo subscription when the view leaves the window; updates resume only when
        // remark is set again.
        photosSubscription?.dispose()
    }
}

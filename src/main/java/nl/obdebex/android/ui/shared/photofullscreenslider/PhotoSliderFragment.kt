/*
 * Shows one Photo in a zoomable PhotoView as a page of a photo slider. newInstance stores the
 * photo in a field, onCreateView inflates the item layout, and onStart passes the photo's display
 * method the PhotoView once the view exists.
 */
package nl.obdebex.android.ui.shared.photofullscreenslider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.github.chrisbanes.photoview.PhotoView
import nl.obdebex.android.model.objects.Photo
import nl.obdebex.android.wl.witteveenbos.R

class PhotoSliderFragment : Fragment() {

    private var photo: Photo? = null

    /**
     * The view is looked up on every access. requireView throws if this is read before
     * onCreateView or after the view is destroyed.
     */
    private val photoView: PhotoView get() = requireView().findViewById(R.id.photoView)

    companion object {
        fun newInstance(photo: Photo?): PhotoSliderFragment {
            val fragment = PhotoSliderFragment()
            fragment.photo = photo
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        // A null photo leaves the inflated view empty.
        photo?.let {
            it.display(photoView)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo_slider_item, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Shows photos full screen in a ViewPager, one PhotoSliderFragment per page. newIntent flattens
 * the photos into two parallel string arrays and a start index. onCreate rebuilds a throwaway
 * Photo for each page from the same position in both arrays, then moves the pager to that index.
 */
package nl.obdebex.android.ui.shared.photofullscreenslider

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import nl.obdebex.android.activity.StartupActivity
import nl.obdebex.android.model.objects.Photo
import nl.obdebex.android.wl.witteveenbos.R

/**
 * Pages full screen through a block's photos, given by their server names and local files,
 * starting at the tapped one.
 */
class PhotoSliderActivity : StartupActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_slider)

        // A missing name array gives zero pages; the file array may be absent, and then every page
        // gets a null file.
        val photoUrls = intent.getStringArrayExtra("intent_photoUrls") ?: arrayOf()
        val photoUris = intent.getStringArrayExtra("intent_photoUris")
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            // The page count follows the server names, so a file array, when present, must be at
            // least as long as the name array.
            override fun getCount() = photoUrls.size

            //temporary Photo object, only used to display the image
            override fun getItem(position: Int): Fragment =
                    PhotoSliderFragment.newInstance(Photo().apply { photo = photoUrls[position]; file = photoUris?.get(position) })
        }
        // Set after the adapter so the pager has pages to move to; without the extra it opens at
        // the first photo.
        viewPager.currentItem = intent.getIntExtra("intent_index", 0)
    }

    companion object {
        /**
         * index is the position in photos of the photo to show first.
         */
        fun newIntent(context: Context, photos: List<Photo>, index: Int): Intent =
                Intent(context, PhotoSliderActivity::class.java)
                        .putExtra("intent_photoUrls", photos.map { it.photo }.toTypedArray())
                        .putExtra("intent_photoUris", photos.map { it.file }.toTypedArray())
                        .putExtra("intent_index", index)
    }
}

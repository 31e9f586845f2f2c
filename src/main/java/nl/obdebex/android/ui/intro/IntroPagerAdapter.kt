/*
 * Feeds the intro's ViewPager one inflated page per title, filling image, title and text from
 * parallel resources at the same position. instantiateItem adds the view to the container and
 * returns it as the page key. isViewFromObject compares that key by equality, and destroyItem
 * removes it from the container again.
 */
package nl.obdebex.android.ui.intro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import nl.obdebex.android.wl.witteveenbos.R

/**
 * The intro's pages, each an image with a title and a text; the last one leads to the login.
 */
class IntroPagerAdapter(private val context: Context) : PagerAdapter() {
    private val titles = context.resources.getStringArray(R.array.intro_page_titles)
    private val texts = context.resources.getStringArray(R.array.intro_page_texts)
    private val images = intArrayOf(R.drawable.intro_page_1, R.drawable.intro_page_2, R.drawable.intro_page_3,
            R.drawable.intro_page_4, R.drawable.intro_page_5)

    /**
     * The page count follows the titles array; texts and images are read at the same index, so
     * each needs at least as many entries as there are titles, and five images are listed here.
     */
    override fun getCount() = titles.size

    override fun isViewFromObject(view: View, item: Any) = view == item

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
            LayoutInflater.from(context).inflate(R.layout.intro_page, container, false).apply {
                findViewById<ImageView>(R.id.introPageImage).setImageResource(images[position])
                findViewById<TextView>(R.id.introPageTitle).text = titles[position]
                findViewById<TextView>(R.id.introPageText).text = texts[position]
                container.addView(this)
            }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}

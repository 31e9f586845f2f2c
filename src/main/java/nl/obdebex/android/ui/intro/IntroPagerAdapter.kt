package nl.obdebex.android.ui.intro

import android.content.Context
import android.view.View
import androidx.viewpager.widget.PagerAdapter

class IntroPagerAdapter(private val context: Context) : PagerAdapter() {
    override fun getCount() = 0

    override fun isViewFromObject(view: View, item: Any) = view == item
}

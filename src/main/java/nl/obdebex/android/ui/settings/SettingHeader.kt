/*
 * Builds a settings section header: a full-width divider line, top padding and a title text from
 * the view's XML attribute, added in that child order. During layout, a header that sits first in
 * its parent drops the divider and the padding, so the top section starts without a line.
 * setHeaderTitle replaces the title text at runtime.
 */
package nl.obdebex.android.ui.settings

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import nl.obdebex.android.wl.witteveenbos.R

/**
 * Section header made of a divider line above a title taken from the settingTitle XML
 * attribute.
 */
class SettingHeader constructor(
        context: Context,
        val attrs: AttributeSet?,
        defStyle: Int
) : LinearLayout(context, attrs, defStyle) {
    var textView: TextView? = null

    init {
        initViews()
    }

    @SuppressLint("ResourceAsColor")
    fun initViews() {
        orientation = VERTICAL

        textView = LayoutInflater.from(context).inflate(
                R.layout.setting_header,
                this,
                false
        ) as TextView

        // The typed array must be recycled; finally does so even if reading fails, and a missing
        // attribute yields null text.
        var arr = context.theme.obtainStyledAttributes(attrs, R.styleable.SettingHeader, 0, 0)
        try {
            textView?.text = arr.getString(R.styleable.SettingHeader_settingTitle)
        } finally {
            arr.recycle()
        }

        addView(View(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.dividerGreyLight))
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.divider_height)
            )
        })

        setPadding(0, resources.getDimensionPixelSize(R.dimen.divider_margin), 0, 0)

        addView(textView)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (parent != null) {
            var parent = parent as ViewGroup
            // A childCount of 2 means the divider is still present, so the removal runs once;
            // afterwards only the title remains and this check fails on later layouts.
            if (parent.getChildAt(0) == this && childCount == 2) {
                removeViewAt(0)
                setPadding(0, 0, 0, 0)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setHeaderTitle(title : String) {
        textView?.text = title
    }
}

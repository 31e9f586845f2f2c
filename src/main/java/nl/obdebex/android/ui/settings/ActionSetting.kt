/*
 * Builds a clickable settings row: it gives itself the theme's selectable background, inflates a
 * title/value layout, fills both texts from the view's XML attributes and adds that layout as its
 * only child. findCachedView lets callers reach child views such as the value text later, looking
 * each id up once and reusing the result.
 */
package nl.obdebex.android.ui.settings

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.obdebex.android.wl.witteveenbos.R

/**
 * Compound setting row whose title and value come from the settingTitle and settingValue XML
 * attributes.
 */
class ActionSetting constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : LinearLayout(context, attrs, defStyleAttr) {
    private var viewCache : HashMap<Int, View?>? = null
    init {
        // resolveRefs is true, so resourceId points at the drawable itself, which
        // setBackgroundResource needs.
        val selectableBackground = TypedValue().let {
            context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    it,
                    true
            )
            it
        }
        setBackgroundResource(selectableBackground.resourceId)
        // Inflated with attachToRoot false, so layout params come from this parent but the view is
        // only added by the explicit addView below.
        val view = LayoutInflater.from(context).inflate(
                R.layout.setting_title,
                this,
                false
        )

        val titleView = view.findViewById<TextView>(R.id.title)
        val valueView = view.findViewById<TextView>(R.id.value)

        val arr = context.theme.obtainStyledAttributes(attrs, R.styleable.ActionSetting, 0, 0)
        try {
            titleView.text = arr.getString(R.styleable.ActionSetting_settingTitle)
            valueView.text = arr.getString(R.styleable.ActionSetting_settingValue)
        } finally {
            // The typed array must be recycled; finally does so even if reading fails, and a
            // missing attribute just leaves the text null.
            arr.recycle()
        }

        addView(view)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun <T : View>findCachedView(id : Int) : T? {
        if (viewCache == null) { viewCache = HashMap() }
        var view = viewCache!!.get(id)
        // A miss, or an id whose earlier lookup found nothing, triggers a fresh findViewById.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!!.put(id, view)
        }
        return view as T?
    }
}

/*
 * Looks up a drawable for a category name; the name is lower-cased first, so case is ignored, and
 * an unknown or null name gives null.
 */
package nl.obdebex.android.services.images

import nl.obdebex.android.wl.witteveenbos.R

/**
 * The image of a to-do item's category.
 */
object CategoryImageService {
    private val images = mapOf(
            "werkplekinspectie" to R.drawable.cat_werkplekinspectie,
            "toolbox" to R.drawable.cat_toolbox,
            "toolbox_meeting" to R.drawable.cat_toolbox_meeting
    )

    fun getImageResource(name: String?): Int? = images[name?.toLowerCase()]
}

package nl.obdebex.android.services.images

import nl.obdebex.android.wl.witteveenbos.R

/**
 * The image of a certificate that a to-do item requires.
 */
object CertificateImageService {
    private val images = mapOf(
            "vca" to R.drawable.cert_vca,
            "bhv" to R.drawable.cert_bhv
    )

    /**
     * Example: "VCA" gives cert_vca; unknown or null names give null.
     */
    fun getImageResource(name: String?): Int? = images[name?.toLowerCase()]
}

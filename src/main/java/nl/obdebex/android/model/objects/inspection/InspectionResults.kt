package nl.obdebex.android.model.objects.inspection

import io.realm.RealmObject
import java.util.Date

/**
 * A date here marks the owning to-do item as completed.
 */
open class InspectionResults : RealmObject() {
    /**
     * The id of the local Project with the inspection's project number.
     */
    var projectId: String? = null
    var omschrijving: String? = null
    /**
     * Set when the inspection was carried out.
     */
    var date: Date? = null
}

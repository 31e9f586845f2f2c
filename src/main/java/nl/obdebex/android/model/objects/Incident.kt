package nl.obdebex.android.model.objects

import io.realm.RealmObject
import java.util.Date

open class Incident : RealmObject() {
    companion object {
        /**
         * Field names for Realm queries, so a renamed property keeps its queries in step.
         */
        val ID = Incident::id.name
        val DATE = Incident::date.name
        /**
         * Values of state, stored as text.
         */
        val STATE_RECEIVED = "received"
        val STATE_MODIFIED = "modified"
        val STATE_FAILED = "failed"
    }

    var id: Long? = null
    /**
     * The id of the IncidentType, as text.
     */
    var type: String? = null
    /**
     * The id of the IncidentCause, as text.
     */
    var cause: String? = null
    var description: String? = null
    var state: String? = null
    var date: Date? = null
}

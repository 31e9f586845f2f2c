package nl.obdebex.android.model.objects

import io.realm.RealmObject

open class IncidentType : RealmObject() {
    companion object {
        val ID = IncidentType::id.name
    }

    /**
     * Incident.type holds this id as text.
     */
    var id: Int? = null
    var name: String? = null
    /**
     * Name of the string resource with the localised name.
     */
    var locKey: String? = null
}

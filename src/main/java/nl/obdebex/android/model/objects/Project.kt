package nl.obdebex.android.model.objects

import io.realm.RealmObject

open class Project : RealmObject() {
    companion object {
        val ID = Project::id.name
        val EXTERNAL_ID = Project::externalId.name
    }

    /**
     * The local id that InspectionResults.projectId stores.
     */
    var id: String? = null
    /**
     * The project number that inspections refer to.
     */
    var externalId: String? = null
    var name: String? = null
}

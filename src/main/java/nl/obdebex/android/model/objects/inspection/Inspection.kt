/*
 * An inspection task: its items to check and, once done, results carrying a date.
 */
package nl.obdebex.android.model.objects.inspection

import io.realm.RealmList
import io.realm.RealmObject

open class Inspection : RealmObject() {
    var id: String? = null
    var projectNumber: String? = null
    var items: RealmList<InspectionItem> = RealmList()
    var results: InspectionResults? = null
}

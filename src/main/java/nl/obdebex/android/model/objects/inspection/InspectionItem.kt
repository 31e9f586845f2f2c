/*
 * One point of an inspection, with an optional remark on it.
 */
package nl.obdebex.android.model.objects.inspection

import io.realm.RealmObject
import nl.obdebex.android.model.objects.Remark

open class InspectionItem : RealmObject() {
    var id: String? = null
    var title: String? = null
    var remark: Remark? = null
}

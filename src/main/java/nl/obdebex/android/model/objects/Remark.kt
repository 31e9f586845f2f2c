/*
 * A remark on an inspection item, with an unsafe flag and its photos.
 */
package nl.obdebex.android.model.objects

import io.realm.RealmList
import io.realm.RealmObject

open class Remark : RealmObject() {
    var text: String? = null
    var isUnsafe: Boolean = false
    var photos: RealmList<Photo> = RealmList()
}

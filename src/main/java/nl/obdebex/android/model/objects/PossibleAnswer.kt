/*
 * One choice of a toolbox question; questions refer to it by index.
 */
package nl.obdebex.android.model.objects

import io.realm.RealmObject

open class PossibleAnswer : RealmObject() {
    var text: String? = null
}

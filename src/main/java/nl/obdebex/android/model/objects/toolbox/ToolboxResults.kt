/*
 * The answers given to a toolbox; isComplete is what marks its to-do item done.
 */
package nl.obdebex.android.model.objects.toolbox

import io.realm.RealmList
import io.realm.RealmObject

open class ToolboxResults : RealmObject() {
    var answers: RealmList<ToolboxGivenAnswer> = RealmList()
    var isComplete: Boolean = false
    var modified: Boolean = false
}

/*
 * A Realm user holding the to-do items and incidents; Model.load stores one per login with
 * isCurrent set, and SessionManager.currentUser finds it by that flag.
 */
package nl.obdebex.android.model.objects

import io.realm.RealmList
import io.realm.RealmObject

open class User : RealmObject() {
    companion object {
        val ID = User::id.name
        val ISCURRENT = User::isCurrent.name
    }

    var id: Int? = null
    var firstname: String? = null
    var middlename: String? = null
    var lastname: String? = null
    var fullname: String? = null
    /**
     * Set on the user that is logged in on this device.
     */
    var isCurrent: Boolean = false
    var toDoItems: RealmList<ToDoItem> = RealmList()
    var incidents: RealmList<Incident> = RealmList()
}

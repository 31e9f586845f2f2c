/*
 * A toolbox talk or meeting: content blocks to read, questions to answer, and the results given.
 */
package nl.obdebex.android.model.objects.toolbox

import io.realm.RealmList
import io.realm.RealmObject
import nl.obdebex.android.model.objects.ContentBlock

open class Toolbox : RealmObject() {
    var id: String? = null
    var blocks: RealmList<ContentBlock> = RealmList()
    var questions: RealmList<ToolboxQuestion> = RealmList()
    var results: ToolboxResults? = null
}

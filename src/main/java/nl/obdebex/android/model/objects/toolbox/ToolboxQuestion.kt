/*
 * A toolbox question with its content, choices and correct choices; correctAnswers and a given
 * answer's answers both refer to possibleAnswers by position, so reordering that list changes
 * their meaning.
 */
package nl.obdebex.android.model.objects.toolbox

import io.realm.RealmList
import io.realm.RealmObject
import nl.obdebex.android.model.objects.ContentBlock
import nl.obdebex.android.model.objects.PossibleAnswer

open class ToolboxQuestion : RealmObject() {
    var id: String? = null
    /**
     * "singleResponse" or "multiResponse".
     */
    var type: String? = null
    var title: String? = null
    var blocks: RealmList<ContentBlock> = RealmList()
    var possibleAnswers: RealmList<PossibleAnswer> = RealmList()
    /**
     * Indexes into possibleAnswers.
     */
    var correctAnswers: RealmList<Int> = RealmList()
}

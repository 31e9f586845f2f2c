package nl.obdebex.android.model.objects.toolbox

import io.realm.RealmList
import io.realm.RealmObject

open class ToolboxGivenAnswer : RealmObject() {
    companion object {
        /**
         * Field name for finding the answer to a question by its id.
         */
        val ID = ToolboxGivenAnswer::id.name
    }

    /**
     * The id of the question answered.
     */
    var id: String = ""
    /**
     * Indexes into the question's possible answers.
     */
    var answers: RealmList<Int> = RealmList()
    var isCorrect: Boolean = false
}

/*
 * FAQ categories, each with its questions and answers, replaced as a whole by Model.loadFaq; the
 * id "login" selects the intro's help.
 */
package nl.obdebex.android.model.objects.help

import io.realm.RealmList
import io.realm.RealmObject

open class FAQCategory : RealmObject() {
    companion object {
        val ID = FAQCategory::id.name
    }

    var id: String? = null
    var title: String? = null
    var items: RealmList<FAQItem> = RealmList()
}

open class FAQItem : RealmObject() {
    var question: String? = null
    var answer: String? = null
}

package nl.obdebex.android.model.objects

import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date
import nl.obdebex.android.model.objects.inspection.Inspection
import nl.obdebex.android.model.objects.toolbox.Toolbox

/**
 * A task on the dashboard: either an inspection or a toolbox (talk or meeting).
 */
open class ToDoItem : RealmObject() {
    companion object {
        val ID = ToDoItem::id.name
    }

    var id: String? = null
    var assignId: String? = null
    var title: String? = null
    var description: String? = null
    var author: String? = null
    /**
     * Mapped to an image by CategoryImageService.
     */
    var category: String? = null
    /**
     * Certificate names, mapped to images by CertificateImageService.
     */
    var certified: RealmList<String> = RealmList()
    var date: Date? = null
    var deadline: Date? = null
    var selfAssignable: Boolean = false
    /**
     * isCompleted checks both the inspection and the toolbox, so either one can finish the item.
     */
    var inspection: Inspection? = null
    var toolbox: Toolbox? = null

    /**
     * Done when the inspection results carry a date or the toolbox results are complete.
     */
    val isCompleted: Boolean
        get() = inspection?.results?.date != null || toolbox?.results?.isComplete == true
}

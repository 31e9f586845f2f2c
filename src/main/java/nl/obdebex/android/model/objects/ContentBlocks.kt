/*
 * Realm objects for the kinds of content a block carries; only the photo block owns other objects
 * and removes them first.
 */
package nl.obdebex.android.model.objects

import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date
import nl.obdebex.android.helpers.PhotoRealmHelper
import nl.obdebex.android.interfaces.CascadeDeletable

/**
 * The parts a ContentBlock can hold.
 */
open class TextBlock : RealmObject() {
    /**
     * HTML text.
     */
    var text: String? = null
}

open class PhotosBlock : RealmObject(), CascadeDeletable {
    var photos: RealmList<Photo> = RealmList()

    /**
     * Called by PhotoRealmHelper.deleteWithCascade before this block is deleted, so its photos are
     * deleted with it.
     */
    override fun deleteCascade() {
        PhotoRealmHelper.deletePhotos(photos)
    }
}

open class VideoBlock : RealmObject() {
    var url: String? = null
}

open class ListBlock : RealmObject() {
    var items: RealmList<String> = RealmList()
}

open class ToolboxMeetingBlock : RealmObject() {
    var meetingDate: Date? = null
    var location: String? = null
}

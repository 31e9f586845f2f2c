package nl.obdebex.android.helpers

import io.realm.RealmList
import io.realm.RealmObject
import nl.obdebex.android.interfaces.CascadeDeletable
import nl.obdebex.android.model.objects.Photo

object PhotoRealmHelper {
    /**
     * Lets the object remove what it owns, then deletes it from Realm. Runs inside a transaction.
     */
    @JvmStatic
    fun deleteWithCascade(obj: RealmObject) {
        (obj as? CascadeDeletable)?.deleteCascade()
        // The cascade runs first, while the object's links can still be read; after
        // deleteFromRealm they are gone.
        obj.deleteFromRealm()
    }

    @JvmStatic
    fun deletePhotos(photos: RealmList<Photo>) {
        // A copy, since each delete also removes the photo from the list.
        photos.toList().forEach { it.deletePhoto() }
    }
}

fun Photo.deletePhoto() = PhotoRealmHelper.deleteWithCascade(this)

package nl.obdebex.android.interfaces

/**
 * A Realm object that owns other objects or files and removes them before it is deleted itself.
 */
interface CascadeDeletable {
    /**
     * Called inside a write transaction, just before the object itself is deleted.
     */
    fun deleteCascade()
}

package nl.obdebex.android.interfaces

/**
 * Marks a field whose local changes are to be sent to the server.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class Tracked

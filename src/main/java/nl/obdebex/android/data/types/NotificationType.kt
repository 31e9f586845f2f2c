package nl.obdebex.android.data.types

/**
 * The "type" of a push message.
 */
enum class NotificationType {
    /**
     * Names are matched without regard to case, as with findEnumByName: "new_inspection" gives
     * NEW_INSPECTION.
     */
    NEW_INSPECTION,
    REMINDER_INSPECTION,
    NEW_TOOLBOX,
    REMINDER_TOOLBOX
}

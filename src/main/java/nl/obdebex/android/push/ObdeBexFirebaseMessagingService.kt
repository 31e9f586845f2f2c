/*
 * Receives Firebase push messages, chooses a localized title and body from the "type" data field,
 * and posts them as system notifications. `onMessageReceived` maps the type to a NotificationType
 * and hands off to one of four handlers. Each handler fills string resources with the
 * notification's localization arguments and falls back to the payload's plain title and body when
 * those arguments are missing. `showNotification` posts only while a session token is stored. It
 * updates the launcher badge, reads the current user's name from Realm, and ensures the "ObdeBex"
 * channel exists on Oreo and later. Refreshed tokens are handed to Model.
 */
package nl.obdebex.android.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import me.leolin.shortcutbadger.ShortcutBadger
import io.realm.Realm
import nl.obdebex.android.data.Model
import nl.obdebex.android.data.types.NotificationType
import nl.obdebex.android.extensions.LanguageManager
import nl.obdebex.android.extensions.findEnumByName
import nl.obdebex.android.extensions.letIfBothNotNull
import nl.obdebex.android.extensions.letIfNotNull
import nl.obdebex.android.model.objects.User
import nl.obdebex.android.ui.dashboard.MainActivity
import nl.obdebex.android.wl.witteveenbos.R

class ObdeBexFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        /**
         * A process-wide counter, incremented before each post, so every notification gets a new
         * id and none replaces an earlier one. The first id is 601, and the count restarts with
         * the process.
         */
        private var notificationId: Int = 600
    }

    private fun handleNewInspection(context: Context, message: RemoteMessage) {
        // The elvis fallback runs only when the letIfBothNotNull call yields null. The spread
        // arrays must supply as many arguments as the string resources have placeholders.
        letIfBothNotNull(message.notification?.titleLocalizationArgs, message.notification?.bodyLocalizationArgs) { titleArgs, bodyArgs ->
            val title = context.getString(R.string.notification_title_NEW_INSPECTION, *titleArgs)
            val body = context.getString(R.string.notification_body_NEW_INSPECTION, *bodyArgs)

            showNotification(title, body, message)
        } ?: handleGenericMessage(message)
    }

    private fun handleNewToolbox(context: Context, message: RemoteMessage) {
        letIfBothNotNull(message.notification?.titleLocalizationArgs, message.notification?.bodyLocalizationArgs) { titleArgs, bodyArgs ->
            val title = context.getString(R.string.notification_title_NEW_TOOLBOX, *titleArgs)
            val body = context.getString(R.string.notification_body_NEW_TOOLBOX, *bodyArgs)

            showNotification(title, body, message)
        } ?: handleGenericMessage(message)
    }

    /**
     * Reminders use a fixed title, so only body arguments are needed.
     */
    private fun handleReminderInspection(context: Context, message: RemoteMessage) {
        letIfNotNull(message.notification?.bodyLocalizationArgs) { bodyArgs ->
            val title = context.getString(R.string.notification_title_REMINDER_INSPECTION)
            val body = context.getString(R.string.notification_body_REMINDER_INSPECTION, *bodyArgs)

            showNotification(title, body, message)
        } ?: handleGenericMessage(message)
    }

    private fun handleReminderToolbox(context: Context, message: RemoteMessage) {
        letIfNotNull(message.notification?.bodyLocalizationArgs) { bodyArgs ->
            val title = context.getString(R.string.notification_title_REMINDER_TOOLBOX)
            val body = context.getString(R.string.notification_body_REMINDER_TOOLBOX, *bodyArgs)

            showNotification(title, body, message)
        } ?: handleGenericMessage(message)
    }

    /**
     * If either the plain title or the plain body is missing, nothing is shown.
     */
    private fun handleGenericMessage(message: RemoteMessage) {
        letIfBothNotNull(message.notification?.title, message.notification?.body) { title, body ->
            showNotification(title, body, message)
        }
    }

    private fun showNotification(title: String, body: String, message: RemoteMessage) {
        val token = Model.token.value

        // Without a stored token, the method returns before any badge update or notification.
        if (token.isNullOrEmpty()) {
            return
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val activityIntent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // The fixed request code means all notifications share one PendingIntent, and each simply
        // opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(this, 5553, activityIntent, 0)
        val type = message.data["type"] ?: "harborline"
        val defaultIcon = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher_round)

        Model.updateBadgeCount()

        notificationId++

        var badgeCount: Int = 0

        // A payload badge of "3" sets the launcher badge and the notification number to 3. A
        // non-numeric value throws inside `toInt()` before `applyCount`, leaving the badge
        // untouched and the count at 0.
        message.data["badge"]?.let {
            try {
                ShortcutBadger.applyCount(this, it.toInt())
                badgeCount = it.toInt()
            }
            catch (e: NumberFormatException) {
                // nothing
            }
        }

        var userInfo: String? = ""

        // `use` closes the Realm instance. If no user is marked current, `userInfo` becomes null
        // rather than staying empty.
        Realm.getDefaultInstance()?.use {
            userInfo = it.where(User::class.java)
                    ?.equalTo(User.ISCURRENT, true)
                    ?.findFirst()
                    ?.fullname
        }

        // The sub text shows the raw type only for "new_toolbox" and "new_werkplekinspectie";
        // every other or missing type shows "harborline".
        val notificationBuilder = NotificationCompat.Builder(this, "ObdeBex")
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 2000, 1000)
                .setLargeIcon(defaultIcon)
                .setContentInfo(userInfo)
                .setShowWhen(true)
                .setSubText(if (type == "new_toolbox" || type == "new_werkplekinspectie") type else "harborline")
                .setWhen(System.currentTimeMillis())
                .setSound(null)
                .setNumber(badgeCount)
                .setSmallIcon(R.drawable.notification_icon)

        // A blank body leaves the notification with only a title and no expanded text.
        if (body.isNotBlank()) {
            notificationBuilder
                    .setContentText(body)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        }

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id does nothing, so calling
            // this for each message is harmless; the id must match the builder's "ObdeBex".
            val channel = NotificationChannel("ObdeBex", "Harborline", NotificationManager.IMPORTANCE_DEFAULT)

            channel.description = "Harborline"

            notificationManager.createNotificationChannel(channel)
        }

        // Posting uses the freshly incremented id, so this notification appears next to earlier
        // ones.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    override fun attachBaseContext(base: Context?) {
        if (base == null) return

        // Wrapping the base context makes the service's own resources follow the app's chosen
        // language.
        super.attachBaseContext(LanguageManager.wrapContext(base))
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + message.from)

        // Within this function we use baseContext instead of this

        val localisedContext = LanguageManager.wrapContext(baseContext)
        // The raw "type" string may be absent. Any value that does not match one of the four
        // handled constants reaches the else branch and is only logged.
        val notificationType = findEnumByName(NotificationType::class.java, message.data["type"])

        when (notificationType) {
            NotificationType.NEW_INSPECTION -> handleNewInspection(localisedContext, message)
            NotificationType.REMINDER_INSPECTION -> handleReminderInspection(localisedContext, message)
            NotificationType.NEW_TOOLBOX -> handleNewToolbox(localisedContext, message)
            NotificationType.REMINDER_TOOLBOX -> handleReminderToolbox(localisedContext, message)
            else -> Log.d("MyFirebaseMsgService", "Invalid message received")
        }
    }

    override fun onNewToken(token: String) {
        Log.d("MyFirebaseMsgService", "Refreshed token")

        // The new token is saved through Model with the application context, because the service
        // context is short-lived.
        Model.saveToken(application, token)
    }
}

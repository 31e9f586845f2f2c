/*
 * Tests the Firebase messaging service. Each message type posts a notification, localised in
 * English and Dutch. Messages missing their arguments fall back to plain text, and some messages
 * post nothing at all. message builds a RemoteMessage from a Bundle in FCM's own keys, receive
 * hands messages to a newly created service, and posted reads the active notifications back sorted
 * by id. The tests rely on ids growing in posting order and on a logged-in session. tearDown logs
 * out after each test.
 */
package nl.obdebex.android.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import nl.obdebex.android.TestSupport
import nl.obdebex.android.extensions.LanguageManager
import nl.obdebex.android.extensions.sharedPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    // In the order posted: each message gets the next id.
    private val posted get() = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications
            .sortedBy { it.id }.map { it.notification }

    @After
    fun tearDown() = TestSupport.logout()

    /**
     * A message as FCM delivers it: the notification part in "gcm.n"/"gcm.notification" keys, the data beside it.
     */
    private fun message(type: String?, titleArgs: String? = null, bodyArgs: String? = null, title: String? = "Plain title",
                        body: String? = "Plain body", badge: String = "3") = RemoteMessage(Bundle().apply {
        // In FCM's bundle format "gcm.n.e" set to "1" marks the message as carrying a notification
        // part, so the title and body keys below are read as one.
        putString("gcm.n.e", "1")
        // Passing null leaves a key out entirely, which is how the tests build messages without a
        // title, body or arguments.
        title?.let { putString("gcm.notification.title", it) }
        body?.let { putString("gcm.notification.body", it) }
        titleArgs?.let { putString("gcm.notification.title_loc_args", it) }
        bodyArgs?.let { putString("gcm.notification.body_loc_args", it) }
        // The type and the badge are plain data entries; the badge is a string so a non-numeric
        // value can be sent.
        type?.let { putString("type", it) }
        putString("badge", badge)
    })

    private fun receive(vararg messages: RemoteMessage) {
        // create() runs the service's onCreate before any message is delivered.
        val service = Robolectric.buildService(ObdeBexFirebaseMessagingService::class.java).create().get()
        messages.forEach { service.onMessageReceived(it) }
    }

    private fun assertShown(notification: Notification, title: String, body: String, subText: String, badge: Int = 3) {
        assertEquals("ObdeBex", notification.channelId)
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(subText, notification.extras.getString(Notification.EXTRA_SUB_TEXT))
        // The info text carries the logged-in user's full name.
        assertEquals("Jan van Dijk", notification.extras.getString(Notification.EXTRA_INFO_TEXT))
        // The notification's number comes from the badge entry.
        assertEquals(badge, notification.number)
    }

    @Test
    fun eachTypePostsItsLocalisedNotification() {
        TestSupport.login()
        val cases = listOf(
                listOf("new_inspection", "[\"Kade\"]", "[\"Karin\",\"Kade\"]", "harborline",
                        "New inspection: Kade", "Karin has assigned the inspection Kade to you.",
                        "Nieuwe inspectie: Kade", "Karin heeft de inspectie Kade aan u toegewezen."),
                listOf("new_toolbox", "[\"Hoogte\"]", "[\"Karin\",\"Hoogte\"]", "new_toolbox",
                        "New toolbox: Hoogte", "Karin has assigned the toolbox Hoogte to you.",
                        "Nieuwe toolbox: Hoogte", "Karin heeft de toolbox Hoogte aan u toegewezen."),
                listOf("REMINDER_INSPECTION", null, "[\"Kade\",\"31-12\"]", "harborline",
                        "Inspection reminder", "The inspection Kade is due on 31-12.",
                        "Herinnering inspectie", "De inspectie Kade moet uiterlijk 31-12 klaar zijn."),
                listOf("reminder_toolbox", null, "[\"Hoogte\",\"15-01\"]", "harborline",
                        "Toolbox reminder", "The toolbox Hoogte is due on 15-01.",
                        "Herinnering toolbox", "De toolbox Hoogte moet uiterlijk 15-01 klaar zijn."))
        // Each case row holds the type, title arguments, body arguments and expected sub text,
        // then the English title and body at indexes 4 and 5 and the Dutch ones at 6 and 7. So
        // language l reads columns 4 + 2l and 5 + 2l. The upper-case REMINDER_INSPECTION matches
        // like the lower-case types.
        listOf(LanguageManager.Language.ENGLISH, LanguageManager.Language.DUTCH).forEachIndexed { l, language ->
            LanguageManager.setLanguage(language)
            receive(*cases.map { message(it[0], it[1], it[2]) }.toTypedArray())
            // Notifications from the English round stay active, so the Dutch round's are at
            // indexes 4 to 7; for example, the Dutch third case is posted[1 * 4 + 2] = posted[6].
            cases.forEachIndexed { i, it -> assertShown(posted[l * 4 + i], it[4 + 2 * l]!!, it[5 + 2 * l]!!, it[3]!!) }
        }
        // Eight in total: none of the eight messages replaced an earlier notification.
        assertEquals(8, posted.size)
    }

    @Test
    fun missingArgumentsFallBackToThePlainTitleAndBody() {
        TestSupport.login()
        // The new-item types need both argument lists, the reminders their body arguments.
        val types = listOf("new_inspection", "new_toolbox", "reminder_inspection", "reminder_toolbox")
        // Each of the four types gets only title arguments, which none of them accepts. The fifth
        // message has body arguments but no title arguments, and a badge of "many".
        receive(*(types.map { message(it, titleArgs = "[\"x\"]") } + message("new_toolbox", bodyArgs = "[\"x\",\"y\"]", badge = "many")).toTypedArray())

        assertEquals(5, posted.size)
        // The sub text is the type itself for new_toolbox and a shared fixed value for the other
        // three types.
        types.forEachIndexed { i, type -> assertShown(posted[i], "Plain title", "Plain body", if (type == "new_toolbox") type else "harborline") }
        // A badge that is no number leaves the count at 0.
        assertShown(posted[4], "Plain title", "Plain body", "new_toolbox", badge = 0)
    }

    @Test
    fun nothingIsShownWithoutTitleOrBodyOrSessionOrAKnownType() {
        TestSupport.login()
        // No title, no body, an unknown type and no type at all each post nothing, even when
        // arguments are supplied.
        receive(message("new_inspection", title = null), message("reminder_toolbox", body = null),
                message("unknown", "[\"x\"]", "[\"x\",\"y\"]"), message(null, "[\"x\"]", "[\"x\",\"y\"]"))
        assertTrue(posted.isEmpty())

        TestSupport.logout()
        // After logout even complete messages post nothing.
        receive(message("new_inspection", "[\"x\"]", "[\"x\",\"y\"]"), message("reminder_toolbox"))
        assertTrue(posted.isEmpty())
    }

    @Test
    fun aNewTokenIsStored() {
        Robolectric.buildService(ObdeBexFirebaseMessagingService::class.java).create().get().onNewToken("push-1")

        assertEquals("push-1", app.sharedPreferences().getString("push_token", null))
        // The default here is true, so reading false shows the flag was actually written as not
        // yet sent.
        assertFalse(app.sharedPreferences().getBoolean("sent_to_server", true))
    }
}

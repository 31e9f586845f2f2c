/*
 * Checks small extension helpers in isolation: query-string parsing on URL, string lookup by
 * resource name, case-insensitive enum lookup, and copying Realm objects out of Realm. Only the
 * last test writes to Realm, and tearDown empties the default Realm after every test.
 */
package nl.obdebex.android.extensions

import io.realm.Realm
import java.net.URL
import nl.obdebex.android.data.types.NotificationType
import nl.obdebex.android.model.objects.Project
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {
    @After
    fun tearDown() = Realm.getDefaultInstance().executeTransaction { it.deleteAll() }

    @Test
    fun queryMapIsDecodedAndIgnoresATrailingAmpersand() {
        // Keys and values come back percent-decoded, including an escaped ampersand and equals
        // sign inside a value. The empty piece after the final ampersand adds no entry.
        assertEquals(mapOf("code" to "a b&c", "state" to "é=1"),
                URL("https://example.com/redirect?code=a%20b%26c&state=%C3%A9%3D1&").getQueryMap())
    }

    @Test
    fun queryMapTakesABareKeyAndSkipsEmptyPiecesAndAMissingQuery() {
        // A key with no equals sign maps to an empty string, and the empty piece between two
        // ampersands is skipped. A URL without a query yields an empty map rather than null.
        assertEquals(mapOf("flag" to "", "a" to "1"), URL("https://example.com/redirect?flag&&a=1").getQueryMap())
        assertEquals(emptyMap<String, String>(), URL("https://example.com/redirect").getQueryMap())
    }

    @Test
    fun stringByNameIsNullForAnUnknownName() {
        val resources = RuntimeEnvironment.getApplication().resources

        assertEquals("Toolbox reminder", resources.getStringByName("notification_title_REMINDER_TOOLBOX"))
        assertNull(resources.getStringByName("no_such_string"))
    }

    @Test
    fun enumsAreFoundByNameIgnoringCase() {
        // Only a whole-name match counts, in any letter case; a partial name and a null name both
        // give null.
        assertEquals(listOf(NotificationType.NEW_TOOLBOX, NotificationType.NEW_TOOLBOX, null, null),
                listOf("NEW_TOOLBOX", "new_Toolbox", "toolbox", null).map { findEnumByName(NotificationType::class.java, it) })
    }

    @Test
    fun unmanagedObjectCopiesOnlyAManagedObject() {
        val project = Project().apply { id = "p-1" }
        // An object that was never added to Realm is returned as the same instance.
        assertSame(project, project.unmanagedObject())

        Realm.getDefaultInstance().executeTransaction { it.copyToRealm(project) }
        val copy = project.unmanagedObject()

        assertNotSame(project, copy)
        assertFalse(copy.isManaged)
        assertEquals("p-1", copy.id)
    }
}

/*
 * Tests Gson parsing of the Embedded* wrappers, which read a list from under an "_embedded"
 * object, and the adjustments some of them make after parsing. The first test runs every wrapper
 * through the same three inputs. The others check that assigned inspections find their project in
 * Realm by project number, copy their description into the results and adjust selfAssignable, and
 * that public inspections are made self-assignable with their results removed. Realm is emptied
 * after each test because the project lookup reads stored rows.
 */
package nl.obdebex.android.model

import io.realm.Realm
import java.time.Instant
import nl.obdebex.android.data.Model
import nl.obdebex.android.model.objects.EmbeddedEmployees
import nl.obdebex.android.model.objects.EmbeddedIncidentCauses
import nl.obdebex.android.model.objects.EmbeddedIncidentTypes
import nl.obdebex.android.model.objects.EmbeddedIncidents
import nl.obdebex.android.model.objects.EmbeddedInspections
import nl.obdebex.android.model.objects.EmbeddedProjects
import nl.obdebex.android.model.objects.EmbeddedPublicInspections
import nl.obdebex.android.model.objects.EmbeddedToolboxes
import nl.obdebex.android.model.objects.Project
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmbeddedListsTest {
    private val realm get() = Realm.getDefaultInstance()

    @After
    fun tearDown() = realm.executeTransaction { it.deleteAll() }

    /**
     * reified lets the type argument's class be passed to Gson, so each call names only the
     * wrapper type.
     */
    private inline fun <reified T> parse(json: String): T = Model.gson.fromJson(json, T::class.java)

    @Test
    fun eachListIsReadFromEmbeddedAndIsNullWithoutIt() {
        // The list's key and one item, what the item shows once parsed, and the list read from a JSON answer.
        val lists = listOf<Triple<String, Any?, (String) -> List<Any?>?>>(
                Triple(""""employees":[{"firstname":"Karin","middlename":"de","lastname":"Boer"}]""", "Karin de Boer",
                        { parse<EmbeddedEmployees>(it).employees?.map { e -> e.fullName } }),
                Triple(""""projects":[{"id":"p-1","externalId":"P-100"}]""", "P-100",
                        { parse<EmbeddedProjects>(it).projects?.map { p -> p.externalId } }),
                Triple(""""incidents":[{"id":2,"date":"2026-11-28T10:05:00+01:00"}]""", Instant.parse("2026-11-28T09:05:00Z").toEpochMilli(),
                        { parse<EmbeddedIncidents>(it).incidents?.map { i -> i.date?.time } }),
                Triple(""""incidenttype":[{"id":1,"locKey":"incident_type_fall"}]""", "incident_type_fall",
                        { parse<EmbeddedIncidentTypes>(it).incidentTypes?.map { t -> t.locKey } }),
                Triple(""""incidentcause":[{"id":2,"name":"Haste"}]""", "Haste",
                        { parse<EmbeddedIncidentCauses>(it).incidentCauses?.map { c -> c.name } }),
                Triple(""""toolboxes":[{"id":"tb-1","toolbox":{"id":"t-1"}}]""", "t-1",
                        { parse<EmbeddedToolboxes>(it).toolboxes?.map { t -> t.toolbox?.id } }),
                Triple(""""inspections":[{"id":"insp-1","inspection":{"id":"i-1"}}]""", "i-1",
                        { parse<EmbeddedInspections>(it).inspections?.map { i -> i.inspection?.id } }),
                Triple(""""inspections":[{"id":"pub-1","title":"Open"}]""", "Open",
                        { parse<EmbeddedPublicInspections>(it).publicInspections?.map { i -> i.title } }))

        // For each wrapper the single item comes back as a one-element list. A body without
        // "_embedded" and an empty "_embedded" both leave the list null, not empty. The incident
        // case compares a date written with a +01:00 offset against the same moment in UTC millis,
        // so the offset must be applied during parsing. The JSON key is used as the assertion
        // message so a failure names the wrapper; the two inspection wrappers share the key.
        lists.forEach { (list, shown, read) ->
            assertEquals(list, listOf(shown), read("""{"_embedded":{$list}}"""))
            assertNull(list, read("{}"))
            assertNull(list, read("""{"_embedded":{}}"""))
        }
    }

    @Test
    fun inspectionsAreLinkedToTheirProjectGetTheirDescriptionAndLoseSelfAssignWithoutDate() {
        // This stored project is the only one. Its externalId P-100 matches the first inspection's
        // projectNumber, so its id p-1 replaces "old" there.
        realm.executeTransaction { it.copyToRealm(Project().apply { id = "p-1"; externalId = "P-100" }) }

        val items = parse<EmbeddedInspections>("""{"_embedded":{"inspections":[
            {"description":"One","selfAssignable":true,"inspection":{"projectNumber":"P-100","results":{"projectId":"old"}}},
            {"description":"Two","selfAssignable":true,"inspection":{"projectNumber":"P-999",
                "results":{"projectId":"old","date":"2026-12-20T09:00:00+01:00"}}},
            {"selfAssignable":true,"inspection":{"results":{"projectId":"kept","omschrijving":"Old"}}}]}}""").inspections!!

        // No matching project clears an earlier id; without a project number there is no lookup.
        assertEquals(listOf("p-1", null, "kept"), items.map { it.inspection!!.results!!.projectId })
        // The description is copied into results.omschrijving even when absent, so the third
        // item's earlier "Old" becomes null.
        assertEquals(listOf("One", "Two", null), items.map { it.inspection!!.results!!.omschrijving })
        // Only the second item has a date in its results, and only it keeps selfAssignable true;
        // the others lose it despite sending true.
        assertEquals(listOf(false, true, false), items.map { it.selfAssignable })
    }

    @Test
    fun publicInspectionsBecomeSelfAssignableWithoutResults() {
        val items = parse<EmbeddedPublicInspections>("""{"_embedded":{"inspections":[
            {"selfAssignable":false,"inspection":{"id":"i-2","results":{"date":"2026-12-20T09:00:00+01:00"}}},
            {"selfAssignable":false}]}}""").publicInspections!!

        // Both come out self-assignable whatever they sent, including the item with no inspection
        // at all.
        assertEquals(listOf(true, true), items.map { it.selfAssignable })
        assertEquals("i-2", items[0].inspection!!.id)
        // The results are removed even though they held a date.
        assertNull(items[0].inspection!!.results)
    }
}

/*
 * Tests three model behaviours: ContentBlock.update, ContentBlock.deleteCascade, and how Employee
 * assembles its names. update copies every field except the id, and sub-blocks are taken over as
 * the same instances, with nulls copied too. deleteCascade runs inside a write transaction and
 * removes the sub-blocks and photos, and the photos' files from disk. An unrelated stored
 * TextBlock must survive. Realm is emptied after each test.
 */
package nl.obdebex.android.model

import io.realm.Realm
import io.realm.RealmList
import java.io.File
import nl.obdebex.android.model.objects.ContentBlock
import nl.obdebex.android.model.objects.Employee
import nl.obdebex.android.model.objects.ListBlock
import nl.obdebex.android.model.objects.Photo
import nl.obdebex.android.model.objects.PhotosBlock
import nl.obdebex.android.model.objects.TextBlock
import nl.obdebex.android.model.objects.ToolboxMeetingBlock
import nl.obdebex.android.model.objects.VideoBlock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelObjectsTest {
    private val realm get() = Realm.getDefaultInstance()

    @After
    fun tearDown() = realm.executeTransaction { it.deleteAll() }

    @Test
    fun updateCopiesEverythingButTheId() {
        val source = ContentBlock().apply {
            id = "source"; title = "Title"; subtitle = "Sub"; highlighted = true
            textBlock = TextBlock(); photosBlock = PhotosBlock(); videoBlock = VideoBlock(); listBlock = ListBlock()
        }
        // The target has a meeting block that the source lacks, to show that update overwrites it
        // with null instead of keeping it.
        val block = ContentBlock().apply { id = "own"; title = "Old"; meetingBlock = ToolboxMeetingBlock() }

        block.update(source)

        assertEquals(listOf("own", "Title", "Sub", true), listOf(block.id, block.title, block.subtitle, block.highlighted))
        // assertSame checks that the sub-blocks are shared references, not copies.
        assertSame(source.textBlock, block.textBlock)
        assertSame(source.photosBlock, block.photosBlock)
        assertSame(source.videoBlock, block.videoBlock)
        assertSame(source.listBlock, block.listBlock)
        assertNull(block.meetingBlock)
    }

    @Test
    fun deleteCascadeDeletesTheSetBlocksAndThePhotosWithTheirFiles() {
        val file = File.createTempFile("photo", ".jpg")
        val block = ContentBlock().apply {
            textBlock = TextBlock(); listBlock = ListBlock(); meetingBlock = ToolboxMeetingBlock()
            // The second photo has no file path, so the cascade is exercised with a photo that has
            // nothing on disk.
            photosBlock = PhotosBlock().apply { photos = RealmList(Photo().apply { this.file = file.path }, Photo()) }
        }
        // A TextBlock unrelated to the block is stored alongside it; only the block's own parts
        // may be deleted.
        realm.executeTransaction { it.copyToRealm(block); it.copyToRealm(TextBlock()) }

        realm.executeTransaction { block.deleteCascade() }

        assertEquals(1, realm.where(ContentBlock::class.java).count())
        assertEquals(1, realm.where(TextBlock::class.java).count())
        listOf(PhotosBlock::class.java, Photo::class.java, ListBlock::class.java, ToolboxMeetingBlock::class.java).forEach {
            assertEquals(it.simpleName, 0, realm.where(it).count())
        }
        // The photo's file on disk is deleted along with its row.
        assertFalse(file.exists())
    }

    @Test
    fun employeeNamesLeaveOutAMissingOrBlankMiddleName() {
        // Three cases for the middle name: present, null and blank.
        val employees = listOf("van", null, " ").map { Employee().apply { firstName = "Jan"; middleName = it; lastName = "Dijk" } }

        // A blank middle name is treated like a missing one, so no double space appears.
        assertEquals(listOf("Jan van Dijk", "Jan Dijk", "Jan Dijk"), employees.map { it.fullName })
        assertEquals(listOf("Dijk, Jan van", "Dijk, Jan", "Dijk, Jan"), employees.map { it.fullNameReverse })
    }
}

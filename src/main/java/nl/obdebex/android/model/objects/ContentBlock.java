/*
 * Realm-persisted content block holding an id, a highlighted flag, a title, a subtitle and five
 * child block references: text, photos, video, list and meeting. Any child may be null. The public
 * getters and setters go through the realmGet$/realmSet$ accessor pair, so a managed Realm proxy's
 * overriding accessors handle storage, while an unmanaged instance uses the plain fields. update
 * copies every field except id from another block. deleteCascade passes each non-null child to
 * PhotoRealmHelper.deleteWithCascade. The Companion returns the class name and field names as
 * strings.
 */
package nl.obdebex.android.model.objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.nl_obdebex_android_model_objects_ContentBlockRealmProxyInterface;

import nl.obdebex.android.interfaces.CascadeDeletable;
import nl.obdebex.android.helpers.PhotoRealmHelper;

public class ContentBlock extends RealmObject implements CascadeDeletable, nl_obdebex_android_model_objects_ContentBlockRealmProxyInterface {

    /**
     * Static name strings: _NAME holds the class name and the rest hold field names. The static
     * block assigns them, and because they are private they are read only through the nested
     * Companion.
     */
    private static String _NAME;
    private static String ID;
    private static String TITLE;
    private static String SUBTITLE;
    private static String HIGHLIGHTED;
    private static String TEXTBLOCK;
    private static String PHOTOSBLOCK;
    private static String VIDEOSBLOCK;
    private static String LISTBLOCK;
    private static String MEETINGBLOCK;

    static {
        _NAME = "ContentBlock";
        ID = "id";
        TITLE = "title";
        SUBTITLE = "subtitle";
        HIGHLIGHTED = "highlighted";
        TEXTBLOCK = "textBlock";
        PHOTOSBLOCK = "photosBlock";
        VIDEOSBLOCK = "videoBlock";
        LISTBLOCK = "listBlock";
        MEETINGBLOCK = "meetingBlock";
    }

    /**
     * Persisted state. The setters accept null for every reference here, so a block can lack any
     * or all of the five child kinds.
     */
    private String id;
    private boolean highlighted;
    private String title;
    private String subtitle;
    private TextBlock textBlock;
    private PhotosBlock photosBlock;
    private VideoBlock videoBlock;
    private ListBlock listBlock;
    private ToolboxMeetingBlock meetingBlock;

    /**
     * On a Realm proxy, the object context is injected first, so the realmSet$id call below runs
     * on a proxy that already has its context.
     */
    public ContentBlock() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults id to the empty string rather than null, which matches the non-null rule setId
        // enforces.
        realmSet$id("");
    }

    /**
     * Returns "" after construction until setId or a stored value replaces it.
     */
    public final String getId() {
        return realmGet$id();
    }

    /**
     * checkNotNullParameter throws NullPointerException on null. The other setters in this class
     * accept null.
     */
    public final void setId(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        realmSet$id(value);
    }

    public final boolean getHighlighted() {
        return realmGet$highlighted();
    }

    public final void setHighlighted(boolean highlighted) {
        realmSet$highlighted(highlighted);
    }

    public final String getTitle() {
        return realmGet$title();
    }

    public final void setTitle(String title) {
        realmSet$title(title);
    }

    public final String getSubtitle() {
        return realmGet$subtitle();
    }

    public final void setSubtitle(String subtitle) {
        realmSet$subtitle(subtitle);
    }

    public final TextBlock getTextBlock() {
        return realmGet$textBlock();
    }

    public final void setTextBlock(TextBlock textBlock) {
        realmSet$textBlock(textBlock);
    }

    public final PhotosBlock getPhotosBlock() {
        return realmGet$photosBlock();
    }

    public final void setPhotosBlock(PhotosBlock photosBlock) {
        realmSet$photosBlock(photosBlock);
    }

    public final VideoBlock getVideoBlock() {
        return realmGet$videoBlock();
    }

    public final void setVideoBlock(VideoBlock videoBlock) {
        realmSet$videoBlock(videoBlock);
    }

    public final ListBlock getListBlock() {
        return realmGet$listBlock();
    }

    public final void setListBlock(ListBlock listBlock) {
        realmSet$listBlock(listBlock);
    }

    public final ToolboxMeetingBlock getMeetingBlock() {
        return realmGet$meetingBlock();
    }

    public final void setMeetingBlock(ToolboxMeetingBlock toolboxMeetingBlock) {
        realmSet$meetingBlock(toolboxMeetingBlock);
    }

    /**
     * Copies title, subtitle, highlighted and all five child references from contentBlock onto
     * this block. id is left unchanged, so the target keeps its own identity. A null child in the
     * source clears the matching child here; for example, a source with no videoBlock sets this
     * block's videoBlock to null. Throws NullPointerException when contentBlock is null.
     */
    public final void update(ContentBlock contentBlock) {
        Intrinsics.checkNotNullParameter(contentBlock, "contentBlock");
        setTitle(contentBlock.getTitle());
        setSubtitle(contentBlock.getSubtitle());
        setHighlighted(contentBlock.getHighlighted());
        setTextBlock(contentBlock.getTextBlock());
        setPhotosBlock(contentBlock.getPhotosBlock());
        setVideoBlock(contentBlock.getVideoBlock());
        setListBlock(contentBlock.getListBlock());
        setMeetingBlock(contentBlock.getMeetingBlock());
    }

    /**
     * Deletes each non-null child through PhotoRealmHelper.deleteWithCascade, in the order text,
     * photos, video, list, meeting. Null children are skipped. This ContentBlock itself is not
     * removed here.
     */
    @Override
    public void deleteCascade() {
        TextBlock textBlock = getTextBlock();
        if (textBlock != null) {
            PhotoRealmHelper.deleteWithCascade(textBlock);
        }
        PhotosBlock photosBlock = getPhotosBlock();
        if (photosBlock != null) {
            PhotoRealmHelper.deleteWithCascade(photosBlock);
        }
        VideoBlock videoBlock = getVideoBlock();
        if (videoBlock != null) {
            PhotoRealmHelper.deleteWithCascade(videoBlock);
        }
        ListBlock listBlock = getListBlock();
        if (listBlock != null) {
            PhotoRealmHelper.deleteWithCascade(listBlock);
        }
        ToolboxMeetingBlock meetingBlock = getMeetingBlock();
        if (meetingBlock != null) {
            PhotoRealmHelper.deleteWithCascade(meetingBlock);
        }
    }

    /**
     * Plain field accessors for an unmanaged instance; a Realm proxy subclass overrides them to
     * read and write the database. The public getters and setters call these rather than the
     * fields so that both cases work.
     */
    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public boolean realmGet$highlighted() {
        return this.highlighted;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public String realmGet$subtitle() {
        return this.subtitle;
    }

    @Override
    public TextBlock realmGet$textBlock() {
        return this.textBlock;
    }

    @Override
    public PhotosBlock realmGet$photosBlock() {
        return this.photosBlock;
    }

    @Override
    public VideoBlock realmGet$videoBlock() {
        return this.videoBlock;
    }

    @Override
    public ListBlock realmGet$listBlock() {
        return this.listBlock;
    }

    @Override
    public ToolboxMeetingBlock realmGet$meetingBlock() {
        return this.meetingBlock;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$highlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$subtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void realmSet$textBlock(TextBlock textBlock) {
        this.textBlock = textBlock;
    }

    @Override
    public void realmSet$photosBlock(PhotosBlock photosBlock) {
        this.photosBlock = photosBlock;
    }

    @Override
    public void realmSet$videoBlock(VideoBlock videoBlock) {
        this.videoBlock = videoBlock;
    }

    @Override
    public void realmSet$listBlock(ListBlock listBlock) {
        this.listBlock = listBlock;
    }

    @Override
    public void realmSet$meetingBlock(ToolboxMeetingBlock toolboxMeetingBlock) {
        this.meetingBlock = toolboxMeetingBlock;
    }

    /**
     * Returns the static name strings; for example, getTITLE() returns "title" and get_NAME()
     * returns "ContentBlock".
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The DefaultConstructorMarker argument is ignored; the single instance below passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String get_NAME() {
            return ContentBlock._NAME;
        }

        public final String getID() {
            return ContentBlock.ID;
        }

        public final String getTITLE() {
            return ContentBlock.TITLE;
        }

        public final String getSUBTITLE() {
            return ContentBlock.SUBTITLE;
        }

        public final String getHIGHLIGHTED() {
            return ContentBlock.HIGHLIGHTED;
        }

        public final String getTEXTBLOCK() {
            return ContentBlock.TEXTBLOCK;
        }

        public final String getPHOTOSBLOCK() {
            return ContentBlock.PHOTOSBLOCK;
        }

        public final String getVIDEOSBLOCK() {
            return ContentBlock.VIDEOSBLOCK;
        }

        public final String getLISTBLOCK() {
            return ContentBlock.LISTBLOCK;
        }

        public final String getMEETINGBLOCK() {
            return ContentBlock.MEETINGBLOCK;
        }
    }

    /**
     * Shared Companion through which the name strings are reached, as in
     * ContentBlock.Companion.getTEXTBLOCK().
     */
    public static final Companion Companion = new Companion(null);
}

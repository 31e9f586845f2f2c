// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

public interface nl_obdebex_android_model_objects_ContentBlockRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public boolean realmGet$highlighted();
    public void realmSet$highlighted(boolean value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$subtitle();
    public void realmSet$subtitle(String value);
    public nl.obdebex.android.model.objects.TextBlock realmGet$textBlock();
    public void realmSet$textBlock(nl.obdebex.android.model.objects.TextBlock value);
    public nl.obdebex.android.model.objects.PhotosBlock realmGet$photosBlock();
    public void realmSet$photosBlock(nl.obdebex.android.model.objects.PhotosBlock value);
    public nl.obdebex.android.model.objects.VideoBlock realmGet$videoBlock();
    public void realmSet$videoBlock(nl.obdebex.android.model.objects.VideoBlock value);
    public nl.obdebex.android.model.objects.ListBlock realmGet$listBlock();
    public void realmSet$listBlock(nl.obdebex.android.model.objects.ListBlock value);
    public nl.obdebex.android.model.objects.ToolboxMeetingBlock realmGet$meetingBlock();
    public void realmSet$meetingBlock(nl.obdebex.android.model.objects.ToolboxMeetingBlock value);
}

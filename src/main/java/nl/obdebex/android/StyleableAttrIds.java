package nl.obdebex.android;

import nl.obdebex.android.wl.witteveenbos.R;

/**
 * Attribute arrays of the settings rows: attrIds06 is ActionSetting (0 title, 1 value),
 * attrIds100 is SettingHeader (0 title).
 */
public final class StyleableAttrIds {
    public static final int[] attrIds06 = R.styleable.ActionSetting;
    public static final int[] attrIds100 = R.styleable.SettingHeader;
}

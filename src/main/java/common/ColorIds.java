package common;

/** Colours under the names the screens use. */
public class ColorIds {

    // Landscape frames
    public static final int tabBackground = R.color.landscape_tab_background;
}

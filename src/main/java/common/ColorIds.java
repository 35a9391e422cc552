package common;

/** Colours under the names the screens use. */
public class ColorIds {
    // Double frames
    public static final int optionBackground = R.color.double_option_background;

    // Wallpapers
    public static final int toolBackground = R.color.wallpaper_tool_background;

    // Single frames
    public static final int singleToolBackground = R.color.single_tool_background;

    // Landscape frames
    public static final int tabBackground = R.color.landscape_tab_background;
}

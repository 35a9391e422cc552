package common;

/** Colours under the names the screens use. */
public class ColorIds {

    // Wallpapers
    public static final int toolBackground = R.color.wallpaper_tool_background;
}

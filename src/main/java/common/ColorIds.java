package common;

/** Colours under the names the screens use. */
public class ColorIds {

    // Single frames
    public static final int a = R.color.single_tool_background;
}

package common;

/** Colours under the names the screens use. */
public class ColorIds {
    // Double frames
    public static final int optionBackground = R.color.double_option_background;
}

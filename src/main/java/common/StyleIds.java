package common;

/** Styles under the names the screens use. */
public class StyleIds {

    // Single frames
    public static final int a = R.style.SinglePickerTheme;
    public static final int b = R.style.SingleFullScreenDialog;
}

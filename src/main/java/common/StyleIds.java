package common;

/** Styles under the names the screens use. */
public class StyleIds {
    // Double frames
    public static final int fullScreenDialog = R.style.FullScreenDialog;
    public static final int pickerTheme = R.style.PickerTheme;
}

package common;

/** Styles under the names the screens use. */
public class StyleIds {

    // Landscape frames
    public static final int fullScreenDialog = R.style.LandscapeFullScreenDialog;
    public static final int pickerTheme = R.style.LandscapePickerTheme;
}

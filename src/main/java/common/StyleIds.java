package common;

/** Styles under the names the screens use. */
public class StyleIds {

    // Wallpapers
    public static final int fullScreenDialog = R.style.WallpaperStickerDialog;
}

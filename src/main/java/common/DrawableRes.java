package common;

/** Drawables under the names the screens use. */
public class DrawableRes {

    // Landscape frames
    public static final int LOCK_ICON = R.drawable.landscape_lock_icon;
}

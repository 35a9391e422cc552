package common;

/** Drawables under the names the screens use. */
public class DrawableRes {
    // Double frames
    public static final int lockImage = R.drawable.double_lock;
}

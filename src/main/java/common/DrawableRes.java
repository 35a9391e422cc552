package common;

/** Drawables under the names the screens use. */
public class DrawableRes {
    // Double frames
    public static final int lockImage = R.drawable.locked_frame;

    // Single frames
    public static final int locked_frame_image = R.drawable.locked_frame;
    public static final int overlayRedDisc = R.drawable.single_overlay_red_disc;
    public static final int overlayOrangeSquare = R.drawable.single_overlay_orange_square;
    public static final int overlayYellowTriangle = R.drawable.single_overlay_yellow_triangle;
    public static final int overlayGreenDiamond = R.drawable.single_overlay_green_diamond;
    public static final int overlayCyanBar = R.drawable.single_overlay_cyan_bar;
    public static final int overlayBlueRing = R.drawable.single_overlay_blue_ring;
    public static final int overlayPurpleOval = R.drawable.single_overlay_purple_oval;

    // Landscape frames
    public static final int LOCK_ICON = R.drawable.locked_frame;
}

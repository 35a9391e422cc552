package common;

/** Animations under the names the screens use. */
public class AnimIds {
    public static final int photoAnimation = R.anim.photo_pulse;
}

// e2.f_2: a stand-in, written for this build, for the request builder of the e2 media
// picker library, which no package registry serves. The setters only store what the
// editors pass; j(..) opens PickerActivity, which hands on to the system image picker and
// returns RESULT_OK with the extra "SELECTED_PHOTOS" = ArrayList<Uri>.
package e2;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class f_2 {
    private int maxCount;
    private ArrayList<?> preselected;
    private int theme;
    private String title;
    private int m;
    private int q;
    private final Map<g_2, Integer> spans = new EnumMap<>(g_2.class);
    private boolean h, e, s, r, g, f;
    private int color;

    private f_2() {
    }

    /** A new request. */
    public static f_2 i() {
        return new f_2();
    }

    /** Most media to select. */
    public f_2 n(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** The media selected before. */
    public f_2 o(ArrayList<?> preselected) {
        this.preselected = preselected;
        return this;
    }

    /** The picker's theme (a style id). */
    public f_2 k(int theme) {
        this.theme = theme;
        return this;
    }

    /** The picker's title. */
    public f_2 l(String title) {
        this.title = title;
        return this;
    }

    public f_2 m(int value) {
        this.m = value;
        return this;
    }

    public f_2 q(int value) {
        this.q = value;
        return this;
    }

    /** Columns of a grid (folders or details). */
    public f_2 p(g_2 span, int columns) {
        spans.put(span, columns);
        return this;
    }

    public f_2 h(boolean value) {
        this.h = value;
        return this;
    }

    public f_2 e(boolean value) {
        this.e = value;
        return this;
    }

    public f_2 s(boolean value) {
        this.s = value;
        return this;
    }

    public f_2 r(boolean value) {
        this.r = value;
        return this;
    }

    public f_2 g(boolean value) {
        this.g = value;
        return this;
    }

    public f_2 f(boolean value) {
        this.f = value;
        return this;
    }

    /** A colour for the picker. */
    public f_2 y(int color) {
        this.color = color;
        return this;
    }

    /** Opens the picker; the result comes back to activity.onActivityResult(requestCode, ..). */
    public void j(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PickerActivity.class), requestCode);
    }
}

// e2.g_2: a stand-in, written for this build, for the span setting keys of the e2 media
// picker library, which no package registry serves. The editors pass these to f_2.p(..).
package e2;

public enum g_2 {
    FOLDER_SPAN,
    DETAIL_SPAN
}

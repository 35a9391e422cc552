/*
 * Builds a fixed list of named colour-matrix filters for the gallery. Each private helper returns
 * a new ColorMatrix, and sepia is built on top of grayscale.
 */
package editor;

import android.graphics.ColorMatrix;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.BorderPhoto;

/**
 * The photo filters in gallery order. The first one leaves the photo unchanged.
 */
public final class FilterCatalog {

    /**
     * The list cannot be changed, and its order is the gallery order. Index 0 is the identity
     * matrix, so choosing it yields an unchanged copy. BorderPhoto copies each matrix it is given.
     */
    public static final List<BorderPhoto> filters = Collections.unmodifiableList(Arrays.asList(
            new BorderPhoto("Original", new ColorMatrix()),
            new BorderPhoto("Grayscale", grayscale()),
            new BorderPhoto("Sepia", sepia()),
            new BorderPhoto("Warm", scale(1.15f, 1.0f, 0.85f)),
            new BorderPhoto("Cool", scale(0.85f, 1.0f, 1.15f)),
            new BorderPhoto("Invert", invert())));

    private FilterCatalog() {
    }

    private static ColorMatrix grayscale() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return matrix;
    }

    /** Grey first, then tinted brown. */
    private static ColorMatrix sepia() {
        ColorMatrix matrix = grayscale();
        // postConcat applies the tint after the desaturation, so a grey level g becomes (g, 0.9g,
        // 0.7g). For example, 200 becomes (200, 180, 140).
        matrix.postConcat(scale(1.0f, 0.9f, 0.7f));
        return matrix;
    }

    private static ColorMatrix scale(float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(red, green, blue, 1f);
        return matrix;
    }

    private static ColorMatrix invert() {
        // Each colour channel becomes 255 minus itself and alpha is kept: red 200 turns into 55.
        return new ColorMatrix(new float[]{
                -1f, 0f, 0f, 0f, 255f,
                0f, -1f, 0f, 0f, 255f,
                0f, 0f, -1f, 0f, 255f,
                0f, 0f, 0f, 1f, 0f});
    }
}

package model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * A photo filter: a name and a colour transform.
 */
public class BorderPhoto {
    private final String name;
    private final ColorMatrix colorMatrix;

    public BorderPhoto(String name, ColorMatrix colorMatrix) {
        this.name = name;
        this.colorMatrix = new ColorMatrix(colorMatrix);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size holding source passed through the colour
     * transform. source itself is left unchanged.
     */
    public Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}

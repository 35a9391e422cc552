package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import editor.FilterCatalog;
import model.BorderPhoto;

/**
 * Thumbnails for the filter Gallery, one per filter in FilterCatalog order, so a gallery position
 * is also an index into FilterCatalog.filters. Each shows a colour sample drawn in code passed
 * through its filter.
 */
public class FilterThumbAdapter extends BaseAdapter {
    private static final int THUMB_SIZE_DP = 72;

    private final Context context;
    private final int sizePx;
    private final Bitmap[] thumbs;
    private Bitmap sample;

    public FilterThumbAdapter(Context context) {
        this.context = context;
        this.sizePx = Math.round(THUMB_SIZE_DP * context.getResources().getDisplayMetrics().density);
        this.thumbs = new Bitmap[FilterCatalog.filters.size()];
    }

    @Override
    public int getCount() {
        return FilterCatalog.filters.size();
    }

    @Override
    public BorderPhoto getItem(int position) {
        return FilterCatalog.filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new Gallery.LayoutParams(sizePx, sizePx));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(getThumb(position));
        imageView.setContentDescription(getItem(position).getName());
        return imageView;
    }

    private Bitmap getThumb(int position) {
        if (thumbs[position] == null) {
            thumbs[position] = getItem(position).apply(getSample());
        }
        return thumbs[position];
    }

    /**
     * A square of hues from left to right, lighter at the top and darker at the bottom.
     */
    private Bitmap getSample() {
        if (sample == null) {
            sample = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sample);
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, sizePx, 0,
                    new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA},
                    null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, sizePx, sizePx, paint);
            paint.setShader(new LinearGradient(0, 0, 0, sizePx,
                    new int[]{0x99FFFFFF, 0x00000000, 0x99000000},
                    null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, sizePx, sizePx, paint);
        }
        return sample;
    }
}

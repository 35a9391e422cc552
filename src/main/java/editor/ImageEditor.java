package editor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import model.BorderPhoto;

/**
 * Holds the one or two photos being edited and their filtered copies. One instance is shared by
 * every editor screen. Call it from the main thread.
 */
public class ImageEditor {
    private static ImageEditor instance;

    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    private Bitmap firstFiltered;
    private Bitmap secondFiltered;
    private ImageEditListener listener;
    /** Counts photo changes and filter runs; a run whose number is no longer current is dropped. */
    private int run;

    private ImageEditor() {
    }

    public static synchronized ImageEditor getInstance() {
        if (instance == null) {
            instance = new ImageEditor();
        }
        return instance;
    }

    /**
     * Sets the first photo. Until a filter runs, its filtered copy is the photo itself.
     */
    public void setFirstBitmap(Bitmap bitmap) {
        firstBitmap = bitmap;
        firstFiltered = bitmap;
        run++;
    }

    /**
     * Sets the second photo. Until a filter runs, its filtered copy is the photo itself.
     */
    public void setSecondBitmap(Bitmap bitmap) {
        secondBitmap = bitmap;
        secondFiltered = bitmap;
        run++;
    }

    public Bitmap getFirstBitmap() {
        return firstBitmap;
    }

    public Bitmap getSecondBitmap() {
        return secondBitmap;
    }

    public Bitmap getFirstFiltered() {
        return firstFiltered;
    }

    public Bitmap getSecondFiltered() {
        return secondFiltered;
    }

    public void setListener(ImageEditListener listener) {
        this.listener = listener;
    }

    /**
     * Filters each photo that is set on a background thread, always from the unfiltered photo.
     * onProcessStart is called at once; the results are stored and handed to onProcessEnd on the
     * main thread. A run overtaken by a newer run or a new photo is dropped.
     */
    public void applyFilter(final BorderPhoto filter) {
        final int thisRun = ++run;
        final Bitmap first = firstBitmap;
        final Bitmap second = secondBitmap;
        if (listener != null) {
            listener.onProcessStart();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap firstResult = first == null ? null : filter.apply(first);
                final Bitmap secondResult = second == null ? null : filter.apply(second);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (thisRun != run) {
                            return;
                        }
                        firstFiltered = firstResult;
                        secondFiltered = secondResult;
                        if (listener != null) {
                            listener.onProcessEnd(firstResult, secondResult);
                        }
                    }
                });
            }
        }, "ImageEditor");
        thread.setDaemon(true);
        thread.start();
    }
}

package editor;

import android.graphics.Bitmap;

/**
 * Hears ImageEditor's filter runs. Both calls arrive on the main thread.
 */
public interface ImageEditListener {

    /** A filter run has started. */
    void onProcessStart();

    /**
     * The filter run has ended. second is null when only one photo is set.
     */
    void onProcessEnd(Bitmap first, Bitmap second);
}

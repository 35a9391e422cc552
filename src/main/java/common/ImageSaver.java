package common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes edited pictures into the app's saved-images folder, the one FullImageView and the saved
 * images list read.
 */
public final class ImageSaver {

    private ImageSaver() {
    }

    /**
     * Saves bitmap as PNG file fileName + ".png" in getFilesDir() + StringIds.imagesDirectory,
     * creating the folder, and returns the file's absolute path. folderName names the section
     * that saved it; all sections share the one folder, so it does not change where the file goes.
     * A file of the same name is replaced.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName, String folderName)
            throws IOException {
        File folder = new File(context.getFilesDir() + context.getString(StringIds.imagesDirectory));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = new File(folder, fileName + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return file.getAbsolutePath();
    }
}

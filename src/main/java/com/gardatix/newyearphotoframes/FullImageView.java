/*
 * Shows the images stored in the app's private images directory in a full-screen pager, starting
 * at the page given by the intent extra "pos". Three buttons act on the current page. Share copies
 * the image as a PNG into the shared Pictures collection and opens a chooser. Delete removes the
 * file, rebuilds the list and closes the screen once the directory is empty. Wallpaper sets the
 * image as the device wallpaper. The handlers share the imagePaths list, indexed by the pager's
 * current item. Failures end in a toast, or in a dialog that closes the activity.
 */
package com.gardatix.newyearphotoframes;

import common.ContextWrapperHelper;
import common.LayoutIds;
import common.StringIds;
import common.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class FullImageView extends Activity {
    ViewPager viewPager;
    ImageView shareButton;
    ImageView deleteButton;
    ImageView wallpaperButton;
    /**
     * Holds the absolute paths in the order listFiles returns them; the page index equals the list
     * index, which is how every button finds its file.
     */
    ArrayList imagePaths;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(statusBarInsets.left, statusBarInsets.top, statusBarInsets.right, statusBarInsets.bottom);
        return insets;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityFullImage);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.root), (v, insets) -> {
            return applyWindowInsets(v, insets);
        });

        viewPager = findViewById(ViewIds.imagePager);
        imagePaths = new ArrayList<>();
         // The path is the files directory joined as a string with the resource value, so that
         // value must start with a separator to name a subfolder.
         File file = new File(getFilesDir() + getString(StringIds.imagesDirectory));
        // When the path is not a directory the list stays empty, the pager has no pages, and any
        // button then fails and shows the no-image dialog.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                imagePaths.add(files[i].getAbsolutePath());
            }
        }

        ImagePagerAdapter ImagePagerAdapter = new ImagePagerAdapter(this, imagePaths);
        viewPager.setAdapter(ImagePagerAdapter);

        // Defaults to page 0 when the extra is absent, and ViewPager clamps an out-of-range value
        // to the nearest valid page.
        int pos = getIntent().getIntExtra("pos",0);
        viewPager.setCurrentItem(pos);

        //Setting buttons
        shareButton = findViewById(ViewIds.shareButton);
        deleteButton = findViewById(ViewIds.deleteButton);
        wallpaperButton = findViewById(ViewIds.wallpaperButton);
        //Set listeners
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Holds the inserted MediaStore row so it can be attached to the share intent
                // after both try blocks complete.
                Uri bitmapUri = null;
                try {
                    // Describes the new entry as a PNG named "Shared Frame" under the Pictures
                    // directory.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Shared Frame");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    final ContentResolver contentResolver = getContentResolver();
                    Uri uri = null;

                    try {
                        final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                        uri = contentResolver.insert(contentUri, values);
                        bitmapUri=uri;

                        if (uri == null) {
                            throw new IOException("Failed to create new MediaStore record.");
                        }

                        try (OutputStream stream = contentResolver.openOutputStream(uri)) {
                            if (stream == null) {
                                throw new IOException("Failed to open output stream.");
                            }

                            // Decodes the current page's file again and re-encodes it as PNG,
                            // which is lossless, so the quality value 95 has no effect; if
                            // decoding returns null, the call throws and the outer catch shows the
                            // toast.
                            if (!BitmapFactory.decodeFile((String) imagePaths.get(viewPager.getCurrentItem())).compress(Bitmap.CompressFormat.PNG, 95, stream)) {
                                throw new IOException("Failed to save bitmap.");
                            }
                        }
                    } catch (IOException e) {
                        if (uri != null) {
                            // Don't leave an orphan entry in the MediaStore
                            contentResolver.delete(uri, null, null);
                        }
                        // Rethrown after cleanup so the outer catch ends the attempt.
                        throw e;
                    }
                }
                catch (Exception e)
                {
                    // Nothing was stored to share, so no chooser opens
                    Toast.makeText(FullImageView.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reached only after the PNG was fully written; the chooser passes the content URI
                // rather than the private file path.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Deletes the current page's file and broadcasts a media scan for its path
                    // before the list is rebuilt.
                    File file1 = new File((String) imagePaths.get(viewPager.getCurrentItem()));
                    file1.delete();
                    sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)));
                    Toast.makeText(getApplicationContext(),getResources().getString(StringIds.imageDeleted), Toast.LENGTH_SHORT).show();
                    // The list is replaced by a fresh listing so paths match the disk; with three
                    // images, deleting one leaves two, and setting a new adapter returns the pager
                    // to the first page.
                    imagePaths = new ArrayList<>();
                    File file3 = new File(getFilesDir() + getString(StringIds.imagesDirectory));
                    if (file3.isDirectory()) {
                        File[] files = file3.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            imagePaths.add(files[i].getAbsolutePath());
                        }
                        // When the last image is gone, the empty directory is removed and the
                        // activity finishes.
                        if (files.length == 0) {
                            file3.delete();
                            finish();
                        }
                    }
                    viewPager.setAdapter(new ImagePagerAdapter(FullImageView.this, imagePaths));
                }
                catch (Exception e)
                {
                    // Any failure, such as reading index 0 of an empty list, shows a dialog that
                    // closes the screen.
                    showNoImageDialog();
                }
            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An IOException from the wallpaper service only shows a toast and keeps the
                    // screen open; other exceptions go to the closing dialog.
                    WallpaperManager wpm = WallpaperManager.getInstance(getApplicationContext());
                    try {
                        wpm.setBitmap(BitmapFactory.decodeFile((String) imagePaths.get(viewPager.getCurrentItem())));
                        Toast.makeText(FullImageView.this, getResources().getString(StringIds.wallpaperSet), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(FullImageView.this, "Setting WallPaper Failed!!", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    showNoImageDialog();
                }
            }
        });

    }
/**
 * Pressing OK both dismisses the dialog and finishes the activity, so every path through here
 * leaves the screen.
 */
public void showNoImageDialog()
{
    new AlertDialog.Builder(FullImageView.this).setMessage("No Image Available!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }).create().show();
}
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps its own reference to the list passed at construction; the delete handler swaps the
     * outer field for a new list, so it builds a new adapter instead of refreshing this one.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private Context context;
        private ArrayList imagePaths;

        public ImagePagerAdapter(Context context, ArrayList imagePaths) {
            this.context = context;
            this.imagePaths = imagePaths;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.imagePaths.size();
        }

        /**
         * Each page object is the inflated view itself, so a page matches only its own view.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        /**
         * Decodes the full file whenever a page is created; inserting at child index 0 is harmless
         * because ViewPager tracks pages by the returned object, not by child order.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(LayoutIds.itemImage, container, false);
            Bitmap bitmap = BitmapFactory.decodeFile((String) this.imagePaths.get(position));
            ((ImageView) view.findViewById(ViewIds.imageView)).setImageBitmap(bitmap);
            container.addView(view, 0);
            return view;

        }

        /**
         * Neither method keeps any adapter state, so after recreation the starting page comes from
         * the "pos" extra again.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }
}

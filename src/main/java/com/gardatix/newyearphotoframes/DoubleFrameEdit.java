/*
 * Runs a two-photo collage editor in which the user picks a photo for each of two slots, drags,
 * zooms and rotates them by touch, applies filters from a strip, swaps the slots, adds stickers
 * and text images, changes the frame and saves the composed canvas. Picked photos return through
 * onActivityResult as content URIs. They are resolved to file URIs, decoded at roughly screen size
 * and handed to the ImageEditor singleton, whose onProcessEnd callback returns filtered bitmaps
 * for both slots. Sticker categories and stickers are loaded with Volley into two RecyclerView
 * adapters inside a full-screen dialog; selecting a category fetches its stickers, and tapping one
 * loads it with Glide. Saving captures the canvas's drawing cache, writes it on a background task,
 * counts saves in preferences to decide on a rating prompt, and opens the result full screen. The
 * picked URIs, the swap flag, the last filtered bitmaps and one touch matrix shared by both photo
 * views tie these paths together.
 */
package com.gardatix.newyearphotoframes;

import com.bumptech.glide.request.RequestListener;

import model.BorderPhoto;

import common.BaseActivity;
import common.ColorIds;
import common.ContextWrapperHelper;
import common.FilterThumbAdapter;
import common.ViewIds;
import common.LayoutIds;
import common.StringIds;
import common.StyleIds;
import common.ImageSaver;

import e2.f_2;
import e2.g_2;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import editor.ImageEditListener;
import editor.ImageEditor;
import editor.FilterCatalog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ImageEditListener to receive the editor's start and end callbacks, and
 * View.OnTouchListener to move both photo views. It registers itself as the editor's listener in
 * applyFilter and in the restore paths.
 */
public class DoubleFrameEdit extends BaseActivity implements ImageEditListener, View.OnTouchListener {


    /**
     * Six option rows of the bottom bar. Every click handler resets all six to
     * ColorIds.optionBackground, so none of them stays marked as selected.
     */
    private LinearLayout swipeLayout, galleryToggleLayout, stickerOptionLayout, textOptionLayout, frameOptionLayout, saveOptionLayout;

    private RelativeLayout overlayLayout;

    private ImageView previewImageView;

    /**
     * Static, so it outlives this activity instance. It holds whichever bitmap was last decoded or
     * set for either slot, not one image per slot.
     */
    public static Bitmap originalBitmap;
    private ImageEditor imageEditor;
    /**
     * The two photo slots of the collage. Both send their touches to this activity's single
     * onTouch and share one matrix pair.
     */
    ImageView firstImageView, secondImageView;
    /**
     * Bound in bindMainImageView to the same view id as firstImageView, so both fields name the
     * same view.
     */
    ImageView mainImageView;
    private StickerView stickerView;
    private int selectedIndex;
    Gallery gallery;
    boolean isPaused;
    Global appGlobal;
    Uri cameraImageUri;
    boolean premiumUser;
    TextView firstLabel, secondLabel;
    /**
     * Encoded image bytes of the text made in LandscapeTextActivity, read from the application
     * object in onResume and decoded by decodeStickerBytes.
     */
    byte[] textBytes;
    Context appContext;
    FrameLayout canvasLayout;
    /**
     * Created by createOutputDirectory at startup. Saving itself goes through ImageSaver with its
     * own folder name argument.
     */
    File outputDirectory;
    private String imagePath;

    private LinearLayout firstPickLayout, secondPickLayout;

    ImageView firstFilterView, secondFilterView;

    ImageView filterImageOne, filterImageTwo, filterImageThree, filterImageFour;

    /**
     * Pointer coordinates recorded at the second finger down, in the order x0, x1, y0, y1. During
     * a move it is only tested for null before rotation is applied.
     */
    float[] touchPoints = null;
    /**
     * Finger angle in degrees at the second finger down. Each two-finger move rotates by the
     * current angle minus this one.
     */
    float startAngle = 0;
    float rotation = 0;
    int position;
    /**
     * storagePermissions lists external storage read and write plus camera; mediaPermissions lists
     * the per-media image read permission plus camera for platform levels that split storage
     * access.
     */
    int storagePermissionRequest = 101;
    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
    String storageDirectory;
    SharedPreferences prefs;

    private ProgressBar frameProgressBar;

    Boolean galleryShown = false;
    //For zooming and scaling the image
    PointF midPoint = new PointF();
    /**
     * drawMatrix is what the touched view shows, and savedMatrix is a snapshot taken at each
     * finger down. Every move rebuilds drawMatrix from the snapshot instead of adding to the
     * previous move.
     */
    Matrix drawMatrix = new Matrix(), savedMatrix = new Matrix();
    PointF startPoint = new PointF();
    /**
     * Set when the text screen is opened. onResume takes up the text image only while this is
     * true, and the pick, swap and frame handlers clear it.
     */
    boolean textPending = false;
    int alpha = 255;
    /**
     * 0 means no gesture, 1 a one-finger drag, and 2 a two-finger zoom and rotate.
     */
    int touchMode = 0;
    /**
     * Finger spacing in pixels at the second finger down. The zoom factor is the current spacing
     * divided by this value.
     */
    float startDistance = 1f;
    /**
     * File URIs of the two picked photos, in picked order. Saving and swapping both require that
     * neither is null.
     */
    private Uri firstSelectedUri = null, secondSelectedUri = null;
    Bitmap stickerBitmap = null, textBitmap = null;
    final int modeFirst = 1;
    final int modeSecond = 2, modeThird = 3;
    /**
     * Path returned by ImageSaver for the last save, or null after a failed one. showResult
     * branches on it.
     */
    String savedImagePath;
    /**
     * Set after a successful save. The back key and the toolbar arrow then finish at once instead
     * of showing the exit dialog.
     */
    Boolean isSaved = false;
    /**
     * finishIfRequested closes the activity only when this is 2.
     */
    int exitState = 0;

    /**
     * Backing lists for the sticker RecyclerViews. Each new adapter keeps a reference to these
     * same list objects, so clearing or refilling a list changes what an attached adapter holds.
     */
    private ArrayList categoryList = new ArrayList();
    private ArrayList stickerList = new ArrayList();
    private ArrayList unusedList = new ArrayList();
    androidx.appcompat.app.AppCompatActivity hostActivity;
    private RecyclerView categoryRecycler;
    private RecyclerView stickerRecycler;
    /**
     * Replaced by a new Dialog each time showStickerDialog runs. StickerAdapter dismisses
     * whichever dialog is stored here when the user taps a sticker.
     */
    private Dialog stickerDialog;
    /**
     * Points at the loading spinner of the latest sticker dialog. Both fetch methods show it and
     * hide it.
     */
    private ProgressBar progressBar;
    /**
     * Created lazily by the first fetch and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    private int screenHeight, screenWidth;

    /**
     * Request code for the frame chooser. The image extra in its result replaces the frame
     * preview.
     */
    private int frameRequestCode = 111;
    /**
     * Photo lists returned by the picker for each slot. Each list is cleared and refilled on a new
     * result, and the same list object is passed to the picker the next time it opens.
     */
    private ArrayList firstSelectedPhotos = new ArrayList();
    private ArrayList secondSelectedPhotos = new ArrayList();
    /**
     * 0 while slot one shows the first picked photo; 1 while the two slots are swapped.
     */
    private int swipeIndex = 0;
    /**
     * Filtered bitmaps from the last onProcessEnd, stored in picked order rather than slot order.
     * Both stay null until a filter run has ended.
     */
    private Bitmap processedFirstBitmap = null, processedSecondBitmap = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the base for every resource lookup in this activity because
        // it is attached before onCreate inflates anything.
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here. The branches below therefore see only RESULT_OK
        // and read extras they expect to be present.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == frameRequestCode) {
            if (resultCode == RESULT_OK) {
                // The spinner stays up until Glide reports either outcome. Returning false from
                // both callbacks leaves Glide's own handling of the target in place, so the
                // drawable or error state still reaches the preview.
                frameProgressBar.setVisibility(View.VISIBLE);
                imagePath = data.getStringExtra("image");
                Glide.with(DoubleFrameEdit.this).load(imagePath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        frameProgressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        frameProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(previewImageView);
            }
        } else if (requestCode == 532) {
            if (resultCode == RESULT_OK) {
                // The list is replaced, not merged, so it holds exactly the photos from this pick.
                firstSelectedPhotos.clear();
                ArrayList selectedPhotos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                firstSelectedPhotos.addAll(selectedPhotos);
                if (firstSelectedPhotos.size() != 0) {
                    // Each returned photo is loaded into the first slot in turn. If several photos
                    // come back, the last one is the one that stays shown and recorded in
                    // firstSelectedUri.
                    for (int j = 0; j < firstSelectedPhotos.size(); j++) {
                        Uri photoUri = (Uri) firstSelectedPhotos.get(j);
                        // The content URI is resolved to a file path through the DATA column and
                        // then wrapped as a file URI. The swap and gallery handlers later decode
                        // from this URI.
                        String[] projection = new String[1];
                        projection[0] = MediaStore.Images.Media.DATA;
                        Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);
                        cursor.moveToFirst();
                        String filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                        cursor.close();
                        Uri fileUri = Uri.fromFile(new File(filePath));
                        cameraImageUri = fileUri;
                        firstSelectedUri = fileUri;
                        loadFirstImage(fileUri);
                    }

                }
            }
        } else if (requestCode == 533) {
            if (resultCode == RESULT_OK) {
                // Same flow as the first-slot result above, but it fills secondSelectedPhotos and
                // secondSelectedUri and decodes into the second slot.
                secondSelectedPhotos.clear();
                ArrayList selectedPhotos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                secondSelectedPhotos.addAll(selectedPhotos);
                if (secondSelectedPhotos.size() != 0) {
                    for (int j = 0; j < secondSelectedPhotos.size(); j++) {
                        Uri photoUri = (Uri) secondSelectedPhotos.get(j);
                        String[] projection = new String[1];
                        projection[0] = MediaStore.Images.Media.DATA;
                        Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);
                        cursor.moveToFirst();
                        String filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                        cursor.close();
                        Uri fileUri = Uri.fromFile(new File(filePath));
                        cameraImageUri = fileUri;
                        secondSelectedUri = fileUri;
                        loadSecondImage(fileUri);
                    }

                }
            }
        } else if (requestCode == 1) {
            // Clearing the view first makes it drop its current drawable before the photo at
            // cameraImageUri is decoded into the first slot.
            firstImageView.setImageURI(null);
            loadFirstImage(cameraImageUri);
        } else if (requestCode == 2) {
            // The returned data URI is decoded into the first slot and kept as cameraImageUri,
            // which onSaveInstanceState persists.
            loadFirstImage(data.getData());
            cameraImageUri = data.getData();
        }
    }

    public void createOutputDirectory() {
        // Builds a nested folder under the shared Pictures directory. mkdirs creates any missing
        // parent, and its boolean result is not checked.
        outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "New Year Photo Frames" + File.separator + "New Year Landscape Frames");
        outputDirectory.mkdirs();
    }

    /**
     * Shows one category's stickers as thumbnails. A tap loads the full sticker by its image URL
     * and closes the current sticker dialog.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        private ArrayList items;
        Context context;

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnail;


            public StickerViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(ViewIds.itemImage);

            }
        }

        public StickerAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.stickerItem, parent, false);

            return new StickerAdapter.StickerViewHolder(v);
        }



        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {

            // The list is untyped, so each element is cast to StickerItem. fetchStickers only adds
            // StickerItem objects.
            final common.StickerItem item = (common.StickerItem) items.get(position);
            Glide.with(context).load(item.image).into(holder.thumbnail);


            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The sticker loads asynchronously through Glide, so the dialog closes before
                    // the bitmap arrives.
                    loadStickerImage(item.image);
                    stickerDialog.dismiss();
                }
            });

        }


        @Override
        public int getItemCount() {
            return items.size();
        }

    }


    /**
     * Shows sticker categories and marks one as selected. Binding the selected row is what starts
     * the request for that category's stickers.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        private ArrayList items;
        Context context;

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnail;
            private TextView titleText;
            private LinearLayout clickLayout;
            private View selectedMarker;

            public CategoryViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(ViewIds.itemImage);
                titleText = view.findViewById(ViewIds.titleText);
                clickLayout = view.findViewById(ViewIds.itemLayout);
                selectedMarker = view.findViewById(ViewIds.selectedMarker);

            }
        }

        public CategoryAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.categoryItem, parent, false);

            return new CategoryAdapter.CategoryViewHolder(v);
        }

        /**
         * Starts at 0, so the first category is selected. Because loadedPosition starts at -1, the
         * stickers of that category are requested on its first bind.
         */
        int selectedPosition = 0;
        /**
         * The position whose stickers were last requested.
         */
        int loadedPosition = -1;

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {

            final common.CategoryItem item = (common.CategoryItem) items.get(position);
            Glide.with(context).load(item.image).into(holder.thumbnail);
            holder.titleText.setText(item.title);

            // the selected category loads its stickers
            if (selectedPosition == position) {
                // Only the first bind after a selection change sends the sticker request; a
                // later notifyDataSetChanged or rebind from scrolling does not.
                if (loadedPosition != position) {
                    loadedPosition = position;
                    fetchStickers(item.id);
                }
                holder.selectedMarker.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMarker.setVisibility(View.GONE);
            }
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // position is the adapter position captured at bind time. The full
                    // notifyDataSetChanged rebinds every row, which moves the marker and, for a
                    // newly selected category, triggers the fetch above.
                    selectedPosition = position;
                    CategoryAdapter.this.notifyDataSetChanged();
                }
            });

        }


        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Requests the stickers of one category and, on status 1, fills a three-column grid.
     * stickerList is cleared only then, right before the new stickers are added, so the shown
     * grid keeps its list until the new one is set.
     */
    private void fetchStickers(int id) {
        // The spinner is shown before the queue is created. Every response path below hides it
        // again.
        progressBar.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(DoubleFrameEdit.this);
        }
        // The category id is appended to the query string, so id 7 ends the URL in
        // stickers_cat_id=7.
        String url = "http://stickers.example/app/api/app_sticker_add/?stickers_cat_id=" + id;
        // Method 0 is Volley's GET.
        StringRequest stringRequest = new StringRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        // The expected body is an object with an integer status and, when status
                        // is 1, a result array whose entries carry id, image and title. A missing
                        // key or wrong type throws into the inner catch, which hides the spinner
                        // and shows a toast.
                        if (jsonObject.getInt("status") == 1) {
                            progressBar.setVisibility(View.GONE);
                            JSONArray inArray = jsonObject.getJSONArray("result");
                            stickerList.clear();
                            for (int i = 0; i < inArray.length(); ++i) {
                                JSONObject aObject = inArray.getJSONObject(i);
                                common.StickerItem item = new common.StickerItem();
                                item.id = aObject.getInt("id");
                                item.image = aObject.getString("image");

                                item.title = aObject.getString("title");
                                stickerList.add(item);
                            }

                            // A new three-column GridLayoutManager and a new StickerAdapter are
                            // set on each successful response. Both wrap the same stickerList
                            // object.
                            stickerRecycler.setHasFixedSize(true);
                            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(DoubleFrameEdit.this, 3);
                            stickerRecycler.setLayoutManager(layoutManager);
                            StickerAdapter stickerAdapter = new StickerAdapter(DoubleFrameEdit.this, stickerList);
                            stickerRecycler.setAdapter(stickerAdapter);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the spinner. No message is shown, and the grid
                // already on screen stays.
                progressBar.setVisibility(View.GONE);


            }
        });

        // retry rethrows the error it receives, so the first timeout or failure ends the request;
        // the count of 10 is only a reported number. Each attempt may wait up to 50000 ms.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }
        };
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
        // Each fetch empties the queue's whole response cache, not just the entry for this URL.
        requestQueue.getCache().clear();
    }

    /**
     * Loads the category list with the same spinner, queue, retry policy and cache clearing as
     * fetchStickers. On status 1 it sets a new CategoryAdapter whose first bind of row 0 requests
     * the first category's stickers.
     */
    private void fetchCategories() {
        progressBar.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(DoubleFrameEdit.this);
        }
        String url = "http://stickers.example/app/api/app_stickers_categories";
        // Cleared before the request is sent, unlike stickerList. A failed or non-1 response
        // therefore leaves the list empty, and any adapter already attached still refers to it.
        categoryList.clear();
        StringRequest stringRequest = new StringRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        if (jsonObject.getInt("status") == 1) {
                            progressBar.setVisibility(View.GONE);
                            JSONArray inArray = jsonObject.getJSONArray("result");
                            // Entries are appended in response order. That order is what the
                            // horizontal row shows and what the adapter's positions index.
                            for (int i = 0; i < inArray.length(); ++i) {
                                JSONObject aObject = inArray.getJSONObject(i);
                                common.CategoryItem item = new common.CategoryItem();
                                item.id = aObject.getInt("id");
                                item.title = aObject.getString("title");

                                item.image = aObject.getString("image");
                                categoryList.add(item);
                            }

                            categoryRecycler.setHasFixedSize(true);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(DoubleFrameEdit.this, LinearLayoutManager.HORIZONTAL, false);
                            categoryRecycler.setLayoutManager(layoutManager);
                            CategoryAdapter categoryAdapter = new CategoryAdapter(DoubleFrameEdit.this, categoryList);
                            categoryRecycler.setAdapter(categoryAdapter);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);


            }
        }) {
            // These headers go with the GET. getParams returns an empty map, so nothing is added
            // beyond the URL.
            @Override
            public Map getHeaders() {
                // request headers
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map getParams() {
                // request parameters
                Map params = new HashMap();

                return params;
            }
        };

        RetryPolicy policy = new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }
        };
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Decodes the image at imageUri for the first slot in two passes. A bounds-only pass reads the
     * image size, then a full pass decodes with a sample size that shrinks an image larger than
     * the screen toward screen size.
     */
    public void loadFirstImage(Uri imageUri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        AssetFileDescriptor fileDescriptor = null;

        try {
            fileDescriptor = getContentResolver().openAssetFileDescriptor(imageUri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;


            // Sampling applies only when the image has more pixels than the screen. On a 1080 by
            // 2340 screen (2,527,200 pixels), a 4000 by 3000 photo is wider than tall, so the
            // ratio is round(4000 / 1080) = round(3.70) = 4. A 3000 by 4000 photo uses round(4000
            // / 2340) = 2. A 1000 by 1000 photo is decoded at full size.
            if (bitmapWidth * bitmapHeight > width * height) {

                if (bitmapWidth > bitmapHeight) {

                    // Calculate ratios of height and width to requested height and width
                    final int widthRatio = Math.round((float) bitmapWidth / (float) width);

                    // BitmapFactory rounds an inSampleSize that is not a power of two down to the
                    // nearest one. A ratio of 3 therefore decodes at half size.
                    options.inSampleSize = widthRatio;
                } else {
                    // Calculate ratios of height and width to requested height and width
                    final int heightRatio = Math.round((float) bitmapHeight / (float) height);

                    options.inSampleSize = heightRatio;

                }

            }
            // The same options object is reused with bounds-only mode turned off, so the sample
            // size set above applies to the real decode.
            options.inJustDecodeBounds = false;
            originalBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            // The decoded bitmap goes into the static originalBitmap, replacing whatever either
            // slot last set there, and into the editor's first slot.
            ImageEditor.getInstance().setFirstBitmap(originalBitmap);
            imageEditor = ImageEditor.getInstance();
            // This runs after setFirstBitmap because the restore path reads the first bitmap back
            // from imageEditor.
            restoreFirstImageState();
            firstImageView.setImageBitmap(originalBitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Second-slot counterpart of loadFirstImage. It uses the same two-pass decode and screen-based
     * sample size, but the bitmap goes to the editor's second slot and through
     * restoreSecondImageState.
     */
    public void loadSecondImage(Uri imageUri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        AssetFileDescriptor fileDescriptor = null;

        try {
            fileDescriptor = getContentResolver().openAssetFileDescriptor(imageUri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;


            if (bitmapWidth * bitmapHeight > width * height) {

                if (bitmapWidth > bitmapHeight) {

                    // Calculate ratios of height and width to requested height and width
                    final int widthRatio = Math.round((float) bitmapWidth / (float) width);

                    options.inSampleSize = widthRatio;
                } else {
                    // Calculate ratios of height and width to requested height and width
                    final int heightRatio = Math.round((float) bitmapHeight / (float) height);

                    options.inSampleSize = heightRatio;

                }

            }
            options.inJustDecodeBounds = false;
            originalBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            ImageEditor.getInstance().setSecondBitmap(originalBitmap);
            imageEditor = ImageEditor.getInstance();
            restoreSecondImageState();
            secondImageView.setImageBitmap(originalBitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows an already decoded bitmap, such as a stored filtered one, in the second slot without
     * reading a file. It also replaces the editor's second bitmap and the static originalBitmap.
     */
    public void setSecondBitmap(Bitmap bitmap) {

        originalBitmap = bitmap;
        ImageEditor.getInstance().setSecondBitmap(originalBitmap);
        imageEditor = ImageEditor.getInstance();
        restoreSecondImageState();
        secondImageView.setImageBitmap(originalBitmap);

    }


    /**
     * First-slot counterpart of setFirstBitmap's file-based sibling loadFirstImage. The swap
     * handler uses it to reuse a stored filtered bitmap without decoding.
     */
    public void setFirstBitmap(Bitmap bitmap) {

        originalBitmap = bitmap;
        ImageEditor.getInstance().setFirstBitmap(originalBitmap);
        imageEditor = ImageEditor.getInstance();
        restoreFirstImageState();
        firstImageView.setImageBitmap(originalBitmap);

    }

    /**
     * mainImageView ends up pointing at the same view as firstImageView, since both look up
     * ViewIds.firstImage.
     */
    private void bindMainImageView() {
        mainImageView = (ImageView) findViewById(ViewIds.firstImage);
    }

    /**
     * With no state retained by this activity itself (the framework's state kept across a rotation
     * is not read), the editor's current first bitmap is shown. Otherwise the retained Bundle
     * chooses between the processed and the plain bitmap.
     */
    private void restoreFirstImageState() {
        Object retainedState = getLastCustomNonConfigurationInstance();
        if (retainedState == null) {
            firstImageView.setImageBitmap(imageEditor.getFirstBitmap());
            return;
        }
        restoreFirstState(retainedState);
    }

    /**
     * Second-slot counterpart of restoreFirstImageState. With no retained state it shows the
     * editor's current second bitmap.
     */
    private void restoreSecondImageState() {
        Object retainedState = getLastCustomNonConfigurationInstance();
        if (retainedState == null) {
            secondImageView.setImageBitmap(imageEditor.getSecondBitmap());
            return;
        }
        restoreSecondState(retainedState);
    }

    /**
     * Pads the view by the system bar insets so its content sits clear of the status and
     * navigation bars. The insets are returned unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    /**
     * The copy is made from the view's drawing cache, which onCreate enables and builds on
     * canvasLayout before any save can run. The view is then drawn again onto that copy.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Midpoint of the first two pointers: fingers at (100, 200) and (300, 400) give (200, 300). It
     * needs at least two pointers, which ACTION_POINTER_DOWN guarantees.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    /**
     * The done button, and the back key or toolbar arrow after a save, set exitState to 2 before
     * calling this.
     */
    private void finishIfRequested() {
        if (this.exitState == 2) {
            finish();
        }
    }

    /**
     * Reads the retained Bundle. BITMAP equal to 1 shows the editor's filtered first bitmap, and
     * any other value shows its plain one. The gallery moves to the saved filter position, and a
     * filter pass still running is reattached to this activity so its onProcessEnd arrives here.
     */
    private void restoreFirstState(Object state) {
        Bundle bundle = (Bundle) state;
        int bitmapType = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        ImageView imageView;
        Bitmap bitmap;
        if (bitmapType == 1) {
            imageView = firstImageView;
            bitmap = imageEditor.getFirstFiltered();
        } else {
            imageView = firstImageView;
            bitmap = imageEditor.getFirstBitmap();
        }
        imageView.setImageBitmap(bitmap);
        gallery.setSelection(filterPosition);
        if (isRunning) {
            onProcessStart();
            imageEditor.setListener(this);
        }
    }


    /**
     * Second-slot counterpart of restoreFirstState, reading the same three keys.
     */
    private void restoreSecondState(Object state) {
        Bundle bundle = (Bundle) state;
        int bitmapType = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        ImageView imageView;
        Bitmap bitmap;
        if (bitmapType == 1) {
            imageView = secondImageView;
            bitmap = imageEditor.getSecondFiltered();
        } else {
            imageView = secondImageView;
            bitmap = imageEditor.getSecondBitmap();
        }
        imageView.setImageBitmap(bitmap);
        gallery.setSelection(filterPosition);
        if (isRunning) {
            onProcessStart();
            imageEditor.setListener(this);
        }
    }


    /**
     * Angle in degrees of the line from the second pointer to the first, taken from atan2 and so
     * between -180 and 180. With the first pointer at (100, 100) and the second at (0, 0),
     * atan2(100, 100) gives 45.
     */
    private float computeRotation(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    /**
     * The filter gallery position indexes FilterCatalog.filters directly, so
     * FilterThumbAdapter and that list must share order and length.
     */
    private void applyFilter(int index) {
        BorderPhoto filter = getFilter(index);
        // The listener is set before the border so that onProcessEnd reaches this activity
        // for this filter.
        ImageEditor.getInstance().setListener(this);
        ImageEditor.getInstance().applyFilter(filter);

    }

    /**
     * Casts the catalog entry to BorderPhoto. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    private BorderPhoto getFilter(int index) {
        return (BorderPhoto) FilterCatalog.filters.get(index);
    }

    /**
     * The tapped position in the filter strip is passed straight through as the filter index.
     */
    private AdapterView.OnItemClickListener galleryItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            applyFilter(position);
        }
    };

    //Collage
    private void saveCollage() {
        stickerView.p();
        // The canvas is captured on the main thread; the file is written off it behind a
        // non-cancellable progress dialog. The result screen is opened from onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            // These fields are used across threads. The dialog and bitmap are set in onPreExecute
            // on the main thread, the bitmap is read in doInBackground, and the dialog is
            // dismissed in onPostExecute.
            ProgressDialog progressDialog = null;
            Bitmap capturedBitmap;

            // Runs on the background thread through doInBackground. The name passed to ImageSaver
            // is camerafile followed by a yyyyMMdd_HHmmss timestamp.
            protected Void saveImage(Void... params) {
                try {
                    DoubleFrameEdit.this.storageDirectory = DoubleFrameEdit.this.getString(StringIds.appFolderName);
                    Format formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String edited_image_name = "camerafile" + formatter.format(new Date());
                    if (DoubleFrameEdit.this.storageDirectory != null && DoubleFrameEdit.this.storageDirectory.isEmpty()) {
                        savedImagePath = ImageSaver.saveBitmap((DoubleFrameEdit.this), capturedBitmap, edited_image_name, "New Year Landscape Frames");
                    } else {
                        savedImagePath = ImageSaver.saveBitmap((DoubleFrameEdit.this), capturedBitmap, edited_image_name, "New Year Landscape Frames");
                    }
                } catch (Exception excep) {
                    // No path means no saved file, so a path from an earlier save is not reused.
                    savedImagePath = null;
                    excep.printStackTrace();
                    finish();
                }
                return null;
            }

            // Runs on the main thread through onPostExecute. A null path only dismisses the dialog
            // and shows an error toast. Otherwise the save is recorded, and either the rating
            // prompt or the full-screen result follows.
            protected void showResult(Void result) {
                if (savedImagePath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                isSaved = true;
                progressDialog.dismiss();
                Toast.makeText(DoubleFrameEdit.this, DoubleFrameEdit.this.getResources().getString(StringIds.imageSaved), Toast.LENGTH_SHORT).show();
                SharedPreferences prefs = getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // apply writes to disk later but updates the in-memory preferences at once, so the
                // getInt calls below already see the new count. On a first save the count goes
                // from 0 to 1.
                editor.putInt("saved_frequency", prefs.getInt("saved_frequency", 0) + 1);
                editor.apply();
                // From the seventh save on, rate_status is set to "1" each time, so the prompt
                // below cannot show again.
                if (prefs.getInt("saved_frequency", 0) > 6) {
                    SharedPreferences prefs1 = getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = prefs1.edit();
                    editor1.putString("rate_status", "1");
                    editor1.apply();

                }
                // ask for a rating on the 3rd and 6th save unless already answered
                if ((prefs.getInt("saved_frequency", 0) == 3 || prefs.getInt("saved_frequency", 0) == 6) && prefs.getString("rate_status", "0").equals("0")) {
                    showRateDialog();
                } else {
                    // FullScreenActivity receives the saved file path and the key "1".
                    Intent intent = new Intent(DoubleFrameEdit.this, FullScreenActivity.class);
                    intent.putExtra("image", savedImagePath);
                    intent.putExtra("key", "1");
                    startActivity(intent);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                return saveImage(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                showResult(result);

            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so the dialog is up and the
                // canvas is captured before any file work starts.
                progressDialog = ProgressDialog.show((DoubleFrameEdit.this), DoubleFrameEdit.this.getResources().getString(StringIds.savingTitle), DoubleFrameEdit.this.getResources().getString(StringIds.savingMessage));
                // A failed capture leaves the bitmap null, and saving it then fails in
                // doInBackground.
                try {
                    capturedBitmap = captureViewBitmap(canvasLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }


    /**
     * The dialog ignores back and outside taps, so only its two buttons close it. Exit finishes
     * this activity without saving.
     */
    private void showExitDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.exitDialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The application object fills this container with a native ad before the dialog is shown.
        FrameLayout contentLayout = dialogView.findViewById(ViewIds.adContainer);
        Global app = (Global) getApplication();
        app.loadNativeAd(DoubleFrameEdit.this, contentLayout);

        TextView titleText = dialogView.findViewById(ViewIds.titleText);
        TextView messageText = dialogView.findViewById(ViewIds.messageText);
        TextView cancelButton = dialogView.findViewById(ViewIds.cancelText);
        TextView exitButton = dialogView.findViewById(ViewIds.exitText);

        titleText.setText(getResources().getString(StringIds.exitTitle));
        messageText.setText(getResources().getString(StringIds.exitMessage));
        cancelButton.setText(getResources().getString(StringIds.cancel));
        exitButton.setText(getResources().getString(StringIds.exit));

        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Offered only from showResult, on the third and sixth save. Its single button opens this
     * app's store page, and the dialog cannot be dismissed any other way.
     */
    private void showRateDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.rateDialog, null);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView rateButton = dialogView.findViewById(ViewIds.rateText);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                String packageName = getApplicationContext().getPackageName();
                try {
                    // The market scheme opens an installed store app. When no app handles it,
                    // ActivityNotFoundException falls back to the store's web page for the same
                    // package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        dialog.show();
    }


    /**
     * Builds a new full-screen dialog on every call. It points the categoryRecycler,
     * stickerRecycler and progressBar fields at its views, so the fetch callbacks always update
     * the most recent dialog.
     */
    private void showStickerDialog() {

        //Create Custom Dialog Object
        stickerDialog = new Dialog(DoubleFrameEdit.this, StyleIds.fullScreenDialog);
        stickerDialog.setContentView(LayoutIds.stickerDialog);
        WindowManager.LayoutParams localLayoutParams = stickerDialog.getWindow().getAttributes();
        // -1 is MATCH_PARENT for both width and height.
        stickerDialog.getWindow().setLayout(-1, -1);
        stickerDialog.getWindow().setAttributes(localLayoutParams);

        ImageView closeButton = (ImageView) stickerDialog.findViewById(ViewIds.closeButton);
        //Initializing the views and setting data to views
        categoryRecycler = (RecyclerView) stickerDialog.findViewById(ViewIds.categoryRecycler);
        stickerRecycler = (RecyclerView) stickerDialog.findViewById(ViewIds.stickerRecycler);

        progressBar = (ProgressBar) stickerDialog.findViewById(ViewIds.loadingProgress);

        // Starts the chain: the category response sets a CategoryAdapter, and its first bind of
        // row 0 calls fetchStickers.
        fetchCategories();


        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                stickerDialog.dismiss();
            }
        });


        stickerDialog.show();


    }


    /**
     * Loads the sticker at url as a Bitmap through Glide. When ready, the bitmap is kept in
     * stickerBitmap, handed to stickerView.a, and then setLooked(false) is applied.
     */
    private void loadStickerImage(String url) {
        Glide.with(DoubleFrameEdit.this)
                .asBitmap()
                .load(url)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        stickerBitmap = resource;
                        stickerView.a(stickerBitmap);
                        stickerView.setLooked(false);
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // With the filter strip visible, back only hides it. A strip set INVISIBLE by the gallery
        // toggle does not count as visible, so back then takes the exit path.
        if (gallery.getVisibility() == View.VISIBLE) {
            gallery.setVisibility(View.GONE);
            swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
            saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
            textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
            stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
            galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
            frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
        } else {
            // After a successful save, back closes at once. Otherwise the exit dialog asks first.
            if (isSaved) {
                exitState = 2;
                finishIfRequested();
            } else {
                if (firstImageView == null) {
                    // A duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(DoubleFrameEdit.this, "Failed to load image!", 1).show();
                } else {
                    showExitDialog();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RGBA_8888 window format and dithering are set before the content view is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(LayoutIds.doubleFrameEdit);
        // applyWindowInsets pads the root layout whenever insets are dispatched to it.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.rootLayout), DoubleFrameEdit::applyWindowInsets);
        prefs = this.getSharedPreferences("myprefadmob", MODE_PRIVATE);
        isPaused = false;
        hostActivity = DoubleFrameEdit.this;
        createOutputDirectory();

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Same exit logic as the second branch of onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSaved) {
                    exitState = 2;
                    finishIfRequested();
                } else {
                    if (firstImageView == null) {
                        Toast.makeText(DoubleFrameEdit.this, "Failed to load image!", 1).show();
                    } else {
                        showExitDialog();
                    }
                }
            }
        });

        ImageView doneButton = (ImageView) findViewById(ViewIds.doneButton);
        // Finishes without checking isSaved, so no exit dialog appears on this path.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitState = 2;
                finishIfRequested();

            }
        });
        firstPickLayout = (LinearLayout) findViewById(ViewIds.firstPickLayout);
        secondPickLayout = (LinearLayout) findViewById(ViewIds.secondPickLayout);
        frameProgressBar = findViewById(ViewIds.frameProgress);
        firstLabel = (TextView) findViewById(ViewIds.firstLabel);
        secondLabel = (TextView) findViewById(ViewIds.secondLabel);
        firstLabel.setText(getResources().getString(StringIds.photoLabel));
        secondLabel.setText(getResources().getString(StringIds.photoLabel));
        position = getIntent().getIntExtra("position", 0);
        // The frame image path from the launching screen is first shown in previewImageView.
        // onActivityResult replaces it when a new frame is chosen.
        imagePath = getIntent().getStringExtra("image");
        appContext = getApplicationContext();
        appGlobal = ((Global) getApplication());
        premiumUser = appGlobal.isPremium();

        bindMainImageView();


        canvasLayout = (FrameLayout) findViewById(ViewIds.canvasLayout);
        firstImageView = (ImageView) findViewById(ViewIds.firstImage);
        secondImageView = (ImageView) findViewById(ViewIds.secondImage);
        stickerView = (StickerView) findViewById(ViewIds.stickerView);
        firstFilterView = findViewById(ViewIds.firstFilter);
        secondFilterView = findViewById(ViewIds.secondFilter);
        filterImageOne = findViewById(ViewIds.filterOne);
        filterImageTwo = findViewById(ViewIds.filterTwo);
        filterImageThree = findViewById(ViewIds.filterThree);
        filterImageFour = findViewById(ViewIds.filterFour);
        swipeLayout = findViewById(ViewIds.swipeLayout);
        galleryToggleLayout = findViewById(ViewIds.galleryToggleLayout);
        textOptionLayout = findViewById(ViewIds.textOptionLayout);
        stickerOptionLayout = findViewById(ViewIds.stickerOptionLayout);
        frameOptionLayout = findViewById(ViewIds.frameOptionLayout);
        saveOptionLayout = findViewById(ViewIds.saveOptionLayout);
        previewImageView = findViewById(ViewIds.framePreview);
        overlayLayout = findViewById(ViewIds.overlayLayout);
        // All six option rows start with the same background color.
        swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
        saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
        textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
        stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
        galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
        frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));

        // Loads the starting frame image into the preview. The frame progress bar is hidden on
        // either outcome.
        Glide.with(DoubleFrameEdit.this).load(imagePath).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                frameProgressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                frameProgressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(previewImageView);

        saveOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));


                // saving needs both photos
                if (gallery.getVisibility() == View.VISIBLE) {
                    gallery.setVisibility(View.GONE);
                    if (firstSelectedUri != null && secondSelectedUri != null) {
                        saveCollage();
                    } else {
                        Toast.makeText(DoubleFrameEdit.this, DoubleFrameEdit.this.getResources().getString(StringIds.selectBothPhotos), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (firstSelectedUri != null && secondSelectedUri != null) {
                        saveCollage();
                    } else {
                        Toast.makeText(DoubleFrameEdit.this, DoubleFrameEdit.this.getResources().getString(StringIds.selectBothPhotos), Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        frameOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                // Hides the filter strip and drops any pending text pickup. It then opens
                // DoubleFrameActivity for a result under frameRequestCode, and the chosen frame
                // arrives in onActivityResult.
                gallery.setVisibility(View.GONE);
                textPending = false;
                stickerView.setLooked(false);
                stickerView.p();
                Intent frameIntent = new Intent(DoubleFrameEdit.this, DoubleFrameActivity.class);
                frameIntent.putExtra("key", "1");
                startActivityForResult(frameIntent, frameRequestCode);

            }
        });
        firstPickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallery.setVisibility(View.GONE);
                // Clearing textPending means a text image not yet taken up in onResume is ignored.
                // The picker's result comes back under 532 and is decoded into the first slot.
                textPending = false;
                stickerView.setLooked(false);
                // open the photo picker for the first photo
                f_2.i().n(1).o(firstSelectedPhotos).k(StyleIds.pickerTheme).l("Please select media")
                        .m(5).q(10)
                        .p(g_2.FOLDER_SPAN, 3).p(g_2.DETAIL_SPAN, 4).h(false)
                        .e(true)
                        .s(false)
                        .r(false)
                        .g(true)
                        .f(true)
                        .y(-1)
                        .j(DoubleFrameEdit.this, 532);
                stickerView.p();
                swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));

            }
        });


        secondPickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallery.setVisibility(View.GONE);
                // Same as the first pick handler, but the picker's result comes back under 533 and
                // fills the second slot.
                textPending = false;
                stickerView.setLooked(false);
                // open the photo picker for the second photo
                f_2.i().n(1).o(secondSelectedPhotos).k(StyleIds.pickerTheme).l("Please select media")
                        .m(5).q(10)
                        .p(g_2.FOLDER_SPAN, 3).p(g_2.DETAIL_SPAN, 4).h(false)
                        .e(true)
                        .s(false)
                        .r(false)
                        .g(true)
                        .f(true)
                        .y(-1)
                        .j(DoubleFrameEdit.this, 533);
                stickerView.p();
                swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));

            }
        });

        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallery.setVisibility(View.GONE);
                textPending = false;
                stickerView.setLooked(false);
                // swap the two photos, reusing filtered bitmaps where present
                if (firstSelectedUri != null && secondSelectedUri != null) {
                    // With both photos filtered, the first swap puts the filtered second photo in
                    // slot one and the filtered first photo in slot two. With only the first
                    // filtered, slot one decodes the second photo from its URI and slot two gets
                    // the filtered first photo. Because onProcessEnd reads swipeIndex, later
                    // filter results stay in picked order.
                    if (swipeIndex == 0) {
                        swipeIndex = 1;
                        if (processedFirstBitmap != null && processedSecondBitmap != null) {
                            setFirstBitmap(processedSecondBitmap);
                            setSecondBitmap(processedFirstBitmap);
                        } else if (processedFirstBitmap != null && processedSecondBitmap == null) {
                            loadFirstImage(secondSelectedUri);
                            setSecondBitmap(processedFirstBitmap);
                        } else if (processedFirstBitmap == null && processedSecondBitmap != null) {
                            setFirstBitmap(processedSecondBitmap);
                            loadSecondImage(firstSelectedUri);
                        }else {
                            loadFirstImage(secondSelectedUri);
                            loadSecondImage(firstSelectedUri);

                        }

                    } else {
                        // Swapping back restores picked order. Each slot gets its own filtered
                        // bitmap if one exists, or decodes its own URI.
                        swipeIndex = 0;
                        if (processedFirstBitmap != null && processedSecondBitmap != null) {
                            setFirstBitmap(processedFirstBitmap);
                            setSecondBitmap(processedSecondBitmap);
                        } else if (processedFirstBitmap != null && processedSecondBitmap == null) {
                            setFirstBitmap(processedFirstBitmap);
                            loadSecondImage(secondSelectedUri);
                        } else if (processedFirstBitmap == null && processedSecondBitmap != null) {
                            loadFirstImage(firstSelectedUri);
                            setSecondBitmap(processedSecondBitmap);
                        }else {
                            loadFirstImage(firstSelectedUri);
                            loadSecondImage(secondSelectedUri);
                        }

                    }

                }
                stickerView.p();
                textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));

            }
        });


        galleryToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerView.setLooked(true);
                galleryShown = true;
                // A visible strip is hidden with INVISIBLE, which keeps its space in the layout.
                // Otherwise the strip is shown and both slots are decoded again from their URIs.
                // That replaces any filtered images on screen, while the stored processed bitmaps
                // stay.
                if (gallery.getVisibility() == View.VISIBLE) {
                    gallery.setVisibility(View.INVISIBLE);

                    swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));

                } else {
                    swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                    gallery.setVisibility(View.VISIBLE);

                    // The slots are reloaded in the current swap order. A slot with no picked
                    // photo passes a null URI, which ends in the catch blocks of the load method.
                    if (swipeIndex == 0) {
                        loadFirstImage(firstSelectedUri);
                        loadSecondImage(secondSelectedUri);
                    } else {
                        loadFirstImage(secondSelectedUri);
                        loadSecondImage(firstSelectedUri);
                    }
                }
                stickerView.p();
            }
        });
        stickerOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the sticker dialog, which fetches the categories again on every opening.
                stickerView.setLooked(false);
                gallery.setVisibility(View.GONE);
                swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                showStickerDialog();

            }
        });

        textOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text result is taken up in onResume when this activity returns to the front.
                textPending = true;
                gallery.setVisibility(View.GONE);
                stickerView.setLooked(false);
                startActivity(new Intent(DoubleFrameEdit.this, LandscapeTextActivity.class));
                swipeLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                galleryToggleLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                stickerOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                saveOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                frameOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
                textOptionLayout.setBackgroundColor(getResources().getColor(ColorIds.optionBackground));
            }
        });


        stickerView.setLooked(true);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen size in pixels at creation, kept in fields. The load methods read the display
        // metrics again on each call.
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;


        //Image filter
        gallery = (Gallery) findViewById(ViewIds.filterGallery);
        // FilterThumbAdapter supplies thumbnails whose positions are filter indexes. The strip
        // starts hidden.
        gallery.setAdapter(new FilterThumbAdapter((DoubleFrameEdit.this)));
        gallery.setOnItemClickListener(galleryItemListener);
        gallery.setVisibility(View.GONE);


        selectedIndex = 0;


        // Lay out the frame and build its drawing cache, which is captured when saving
        canvasLayout.setDrawingCacheEnabled(true);

        // The window has not laid the frame out yet. Measuring with UNSPECIFIED lets it take its
        // own wanted size, and layout then places it at that size from the origin.
        canvasLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        canvasLayout.layout(0, 0, canvasLayout.getMeasuredWidth(), canvasLayout.getMeasuredHeight());

        // true requests an autoscaled drawing cache.
        canvasLayout.buildDrawingCache(true);

        // Both slots report to onTouch, which transforms whichever view was touched using the one
        // shared matrix pair.
        firstImageView.setOnTouchListener(this);
        secondImageView.setOnTouchListener(this);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPaused = true;
        if (requestQueue != null) {
            // Stopping the queue halts its dispatch threads, so queued sticker requests are not
            // processed after the activity is gone.
            requestQueue.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only cameraImageUri is restored here, parsed back from the string written by
        // onSaveInstanceState.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (textPending) {
            // When the cancel flag is set, this resume only clears it and leaves textPending true,
            // so the text image is taken up on the next resume.
            if (appGlobal.isTextCanceled()) {
                appGlobal.setTextCanceled(false);
            } else {
                // The bytes come from the application object. Null means no text image was made,
                // and the pending flag is still cleared below.
                textBytes = appGlobal.getTextBytes();
                if (textBytes != null) {
                    decodeStickerBytes(textBytes);
                }
                stickerView.setLooked(false);
                textPending = false;
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }

    // one finger drags the photo, two fingers zoom and rotate it
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        // Switching to the MATRIX scale type on each touch makes the setImageMatrix call below
        // take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Masking with 0xFF drops the pointer-index bits and leaves the plain action. A second
        // finger then reads as ACTION_POINTER_DOWN whatever its index.
        int action = 0xFF & event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The matrix pair is shared, so a drag on either slot starts from the transform
                // last given to whichever view was moved before.
                savedMatrix.set(drawMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either of the two fingers ends the gesture. The remaining finger moves
                // nothing until a new first-finger down.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = computeSpacing(event);
                savedMatrix.set(drawMatrix);
                computeMidPoint(midPoint, event);
                touchMode = 2;
                touchPoints = new float[]{event.getX(0), event.getX(1), event.getY(0), event.getY(1)};
                startAngle = computeRotation(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag offset is measured from the down point. Down at (100, 100) and now at
                // (130, 80) shifts the snapshot by (30, -20).
                if (touchMode == 1) {
                    drawMatrix.set(savedMatrix);
                    drawMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    break;
                } else if (touchMode == 2) {
                    if (event.getPointerCount() == 2) {
                        float spacing = computeSpacing(event);
                        drawMatrix.set(savedMatrix);
                        // A spacing of 10 px or less is skipped, so a near-zero distance cannot
                        // produce an extreme scale. A start spacing of 200 px and a current one of
                        // 300 px scale by 1.5 about the start midpoint.
                        if (spacing > 10.0F) {
                            float scale = spacing / startDistance;
                            this.drawMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }
                        if (touchPoints != null) {
                            this.rotation = computeRotation(event);
                            float angle = this.rotation - this.startAngle;
                            // Rotation is the change in finger angle, applied about the view's
                            // center rather than the finger midpoint. An angle of 45 at the start
                            // and 60 now rotates by 15 degrees.
                            this.drawMatrix.postRotate(angle, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                        }
                    }
                }

        }


        // The matrix is applied on every event, including ones that did not change it. Returning
        // true keeps the rest of the gesture coming to this listener.
        imageView.setImageMatrix(drawMatrix);
        return true;
    }

    /**
     * Distance between the first two pointers: a horizontal gap of 30 px and a vertical gap of 40
     * px give 50.
     */
    private float computeSpacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode, and that null is still passed to
     * stickerView.a. System.gc only asks the runtime to collect before the decode.
     */
    private void decodeStickerBytes(byte[] bytes) {
        System.gc();
        textBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        stickerView.a(textBitmap);
    }

    /**
     * Keeps the filtered bitmaps, in picked order, so a later swap can reuse them instead of
     * decoding from file. While swapped, the first slot holds the second picked photo.
     */
    @Override
    public void onProcessEnd(Bitmap firstProcessed, Bitmap secondProcessed) {
        // While swapped (swipeIndex 1), slot one shows the second picked photo, so firstProcessed
        // is stored as processedSecondBitmap.
        processedFirstBitmap = swipeIndex == 0 ? firstProcessed : secondProcessed;
        processedSecondBitmap = swipeIndex == 0 ? secondProcessed : firstProcessed;
        // The display follows slot order, the same order in which the editor returned the bitmaps.
        firstImageView.setImageBitmap(firstProcessed);
        firstImageView.invalidate();
        secondImageView.setImageBitmap(secondProcessed);
        secondImageView.invalidate();
    }

    @Override
    public void onProcessStart() {

    }

}

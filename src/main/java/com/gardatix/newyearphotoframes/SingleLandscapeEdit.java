/*
 * Edits a two-photo landscape frame: the user picks photos for mainImageView and secondImageView,
 * drags, pinches and rotates them through one shared touch matrix, and sees a frame image in
 * targetView. Decoded photos go to the ImageEditor singleton, whose filter results come back
 * through onProcessEnd and are cached for the swap tab. Stickers fetched over Volley and text
 * bytes read from Global are added to the StickerView. The tab listeners set up in onCreate drive
 * the editing actions. Saving captures frameContainer's drawing cache on the main thread, writes
 * it in an AsyncTask, then either asks for a rating or opens FullScreenActivity.
 */
package com.gardatix.newyearphotoframes;

import common.BaseActivity;
import common.ColorIds;
import common.ContextWrapperHelper;
import common.FilterThumbAdapter;
import common.ImageSaver;
import common.LayoutIds;
import common.StringIds;
import common.StyleIds;
import common.ViewIds;
import common.CategoryItem;
import common.StickerItem;

import editor.ImageEditListener;
import editor.ImageEditor;
import editor.FilterCatalog;

import model.BorderPhoto;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import com.xiaopo.flying.sticker.StickerView;

import e2.g_2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleLandscapeEdit extends BaseActivity
        implements ImageEditListener, View.OnTouchListener {
    /**
     * Key under which onSaveInstanceState writes cameraImageUri as a string and
     * onRestoreInstanceState parses it back, so the latest camera or picker uri outlives
     * recreation of the activity.
     */
    private static final String KEY_IMAGE_URI = "cameraImageUri";
    /**
     * Every load and set method overwrites this with the bitmap it has just shown, so it holds
     * whichever slot was filled last rather than one fixed slot. Being static, it is one value
     * shared by all instances of this class.
     */
    public static Bitmap currentBitmap;
    boolean isPremium;
    ImageView toolbarButtonB;
    ImageView toolbarButtonC;
    ImageView toolbarButtonD;
    /**
     * Stays null until a second finger first lands in onTouch. From then on it is non-null, which
     * turns on rotation for every later two-finger move. Only its non-null state is read.
     */
    float[] touchPoints = null;
    /**
     * Angles in degrees from computeAngle, in the range -180 to 180. startAngle is taken when the
     * second finger lands and currentAngle on each move, and their difference is the rotation
     * applied.
     */
    float startAngle = 0;
    float currentAngle = 0;
    byte[] textBytes;
    SharedPreferences adPrefs;
    boolean isPaused;
    Uri cameraImageUri;
    /**
     * onRequestPermissionsResult matches this request with the literal 101, so changing this value
     * also means changing that case.
     */
    int PERMISSION_REQUEST_CODE = 101;
    /**
     * Requested in onCreate on SDK levels below 33. From 33 on, mediaPermissions is requested
     * instead.
     */
    String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    String[] mediaPermissions = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA
    };
    Context appContext;
    Global globalApp;
    ImageView mainImageView;
    ImageView secondImageView;
    TextView labelFirst;
    TextView labelSecond;
    /**
     * Read from the launching intent's "position" extra, or 0 when the extra is absent.
     */
    int positionIndex;

    String savedPath;
    ImageView toolbarButtonA;
    File photoDir;
    String photoTitle;
    AppCompatActivity host;
    ImageView toolbarButtonE;
    ImageView toolbarButtonF;
    Boolean isTouched = Boolean.FALSE;
    PointF midPoint = new PointF();
    Matrix currentMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF startPoint = new PointF();
    boolean isTextMode = false;
    int alpha = 255;
    /**
     * Gesture state for onTouch: 0 is idle, 1 is a one-finger drag and 2 is a two-finger pinch and
     * rotate.
     */
    int touchMode = 0;
    /**
     * Finger spacing recorded when the second finger lands. Each pinch move divides the current
     * spacing by this value to get its scale.
     */
    float oldDistance = 1.0F;
    private FrameLayout frameContainer;
    private ImageView targetView;
    private ImageView sourceImageView;
    private int screenWidth;
    private int screenHeight;
    private Gallery filterGallery;
    private String imagePath;
    private LinearLayout swapTabLayout;
    private LinearLayout filterTabLayout;
    private LinearLayout textTabLayout;
    private LinearLayout stickerTabLayout;
    private LinearLayout frameTabLayout;
    private LinearLayout effectTabLayout;
    /**
     * The slot photos as picked, null until the picker returns. Saving needs selectedImageUri,
     * swapping needs both, and the filter and swap tabs decode from them whenever no cached bitmap
     * is present.
     */
    private Uri selectedImageUri = null;
    private Uri selectedSecImageUri = null;
    private StickerView stickerView;
    Bitmap stickerBitmap = null;
    Bitmap textBitmap = null;
    final int MODE_SINGLE = 1;
    final int MODE_DOUBLE = 2;
    final int MODE_TRIPLE = 3;
    /**
     * Set true only after a save succeeds. From then on, back and the toolbar's up button finish
     * at once instead of showing the exit dialog.
     */
    Boolean isSaved = Boolean.FALSE;
    /**
     * exitIfRequested finishes only when this is 2, and every caller sets 2 right before calling
     * it.
     */
    int exitState = 0;
    private RelativeLayout rootLayout;
    private int currentIndex;
    private LinearLayout tabMenuFirst;
    private LinearLayout tabMenuSecond;
    private ProgressBar imageLoading;
    private Dialog stickerDialog;
    private RecyclerView categoryRecycler;
    private RecyclerView stickerRecycler;
    private ProgressBar categoryLoading;
    /**
     * The adapters keep these same list objects, so clearing or refilling a list here changes what
     * an adapter already on screen holds.
     */
    private ArrayList categories = new ArrayList<>();
    private ArrayList stickers = new ArrayList<>();
    /** One queue for all of the editor's sticker requests, made on first use, stopped at destroy. */
    private RequestQueue requestQueue;
    private ArrayList unusedList = new ArrayList<>();
    /**
     * Request code for SingleLandscape, the frame picker. onActivityResult checks it before any of
     * the other codes.
     */
    private int frameRequestCode = 111;
    private ArrayList selectedPhotos = new ArrayList<>();
    private ArrayList selectedSecPhotos = new ArrayList<>();
    /**
     * 0 while the first uri is in mainImageView, 1 after an odd number of swaps. The filter tab
     * reads it to decide which uri is decoded into which view.
     */
    private int swapIndex = 0;
    /**
     * Filter output from onProcessEnd. Both stay null until a filter has run, and the swap tab
     * falls back to the uris for a null side.
     */
    private Bitmap bitmapFirst = null;
    private Bitmap bitmapSecond = null;
    private ImageEditor editor;
    /**
     * Passes the tapped thumbnail's position straight to applyEffect.
     */
    private AdapterView.OnItemClickListener galleryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            applyEffect(position);
        }
    };

    // Renders the view's drawing cache into a new bitmap.
    public static Bitmap captureView(View view) {
        // getDrawingCache works only while the drawing cache is enabled and built. onCreate does
        // both for frameContainer, the only view saveCollage passes here.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getDrawingCache());
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Writes the average of the first two pointers into point. Pointers at (100, 200) and (300,
     * 400) give (200, 300), which is the pivot for pinch scaling.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * The app's folder under the shared Pictures folder. The result of mkdirs is not checked.
     */
    public void ensurePhotoDirectory() {
        photoDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "New Year Photo Frames" +
                        File.separator +
                        "New Year Landscape Frames"
        );
        photoDir.mkdirs();
    }

    private void exitIfRequested() {
        // Any exitState other than 2 leaves the activity open.
        if (exitState == 2) {
            finish();
        }
    }

    /**
     * Returns true when context or permissions is null or the array is empty, and false at the
     * first permission not granted. Example: with CAMERA granted and READ_MEDIA_IMAGES denied, the
     * loop stops at the first entry and returns false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The gallery position is used directly as an index into FilterCatalog.filters, so that list
     * must be in the same order as the FilterThumbAdapter thumbnails. The result comes back
     * through onProcessEnd because this activity is set as listener first.
     */
    private void applyEffect(int position) {
        BorderPhoto photo = getFilterItem(position);
        ImageEditor.getInstance().setListener(this);
        ImageEditor.getInstance().applyFilter(photo);
    }

    private BorderPhoto getFilterItem(int position) {
        // Throws IndexOutOfBoundsException when position is beyond FilterCatalog.filters, and
        // ClassCastException if the entry is not a BorderPhoto.
        return (BorderPhoto) FilterCatalog.filters.get(position);
    }

    private void bindSourceImage() {
        // Looks up the same id that onCreate uses for mainImageView, so sourceImageView and
        // mainImageView refer to one view.
        sourceImageView = (ImageView) findViewById(ViewIds.imageFirst);
    }

    private float computeAngle(MotionEvent event) {
        // atan2 of the y difference over the x difference, from pointer 1 to pointer 0, in
        // degrees. Pointer 0 at (200, 100) and pointer 1 at (100, 0) give atan2(100, 100), which
        // is 45 degrees.
        double deltaY = event.getY(0) - event.getY(1);
        double deltaX = event.getX(0) - event.getX(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    private float computeSpacing(MotionEvent event) {
        // Straight-line distance between the first two pointers. An offset of 30 by 40 pixels
        // gives 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped base replaces the plain one before the activity creates anything, so the
        // resources it reads later go through ContextWrapperHelper.
        super.attachBaseContext(ContextWrapperHelper.wrap(base));
    }

    @Override
    public void onProcessEnd(Bitmap first, Bitmap second) {
        // The two filtered bitmaps are cached for the swap tab, which shows them instead of
        // decoding the uris again.
        bitmapFirst = first;
        bitmapSecond = second;
        // Only the two views and the cached bitmaps change here. currentBitmap, swapIndex and the
        // uris keep their values.
        mainImageView.setImageBitmap(first);
        mainImageView.invalidate();
        secondImageView.setImageBitmap(second);
        secondImageView.invalidate();
    }

    @Override
    public void onProcessStart() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes handled are frameRequestCode for the frame, 532 and 533 for the two
        // picker slots, and 1 and 2 for the first slot. Any result other than RESULT_OK returns
        // before all of them.
        Uri selectedUri = null;
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // frameRequestCode is answered by SingleLandscape (frame tab). Its "image" extra is loaded
        // as the frame overlay into targetView, not into either photo slot.
        if (requestCode == frameRequestCode) {
            if (resultCode != RESULT_OK) {
                return;
            }
            imageLoading.setVisibility(View.VISIBLE);
            // The frame chosen in SingleLandscape comes back as a string in the "image" extra and
            // replaces imagePath, which onCreate first filled from the launching intent.
            imagePath = data.getStringExtra("image");
            Glide.with(this)
                    .load(imagePath)
                    .listener(
                            new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    imageLoading.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(
                                        Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    imageLoading.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                    .into(targetView);
            return;
        }
        // 532 is the code given to tabMenuFirst's picker chain. Each returned uri is turned into a
        // file path through the MediaStore DATA column and loaded in turn, so when several come
        // back the last one ends up in the first slot.
        if (requestCode == 532) {
            if (resultCode != RESULT_OK) {
                return;
            }
            selectedPhotos.clear();
            selectedPhotos.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"));
            if (selectedPhotos.size() != 0) {
                for (int i = 0; i < selectedPhotos.size(); i++) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(
                            (Uri) selectedPhotos.get(i), filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    String filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();

                    // cameraImageUri is overwritten as well, so onSaveInstanceState keeps the
                    // latest pick.
                    cameraImageUri = Uri.fromFile(new File(filePath));
                    selectedImageUri = cameraImageUri;
                    loadFirstImage(selectedImageUri);
                }
            }
            return;
        }
        // 533 is the second-slot counterpart, given by tabMenuSecond, and it fills
        // selectedSecPhotos and selectedSecImageUri.
        if (requestCode == 533) {
            if (resultCode != RESULT_OK) {
                return;
            }
            selectedSecPhotos.clear();
            selectedSecPhotos.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"));
            if (selectedSecPhotos.size() != 0) {
                for (int i = 0; i < selectedSecPhotos.size(); i++) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(
                            (Uri) selectedSecPhotos.get(i), filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    String filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();

                    cameraImageUri = Uri.fromFile(new File(filePath));
                    selectedSecImageUri = cameraImageUri;
                    loadSecondImage(selectedSecImageUri);
                }
            }
            return;
        }
        // Code 1 reloads the first slot from cameraImageUri, which onRestoreInstanceState may have
        // brought back. Code 2 takes the uri from the result intent. Neither sets
        // selectedImageUri.
        if (requestCode == 1) {
            // The view is cleared first, so the previous image is gone before the new decode.
            mainImageView.setImageURI(null);
            selectedUri = cameraImageUri;
            loadFirstImage(cameraImageUri);
        } else if (requestCode == 2) {
            selectedUri = data.getData();
            cameraImageUri = selectedUri;

            loadFirstImage(cameraImageUri);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps down in order: an open filter gallery closes, then a saved edit exits, then
        // the exit dialog asks. Closing the gallery resets every tab colour and keeps the activity
        // open.
        if (filterGallery.getVisibility() == View.VISIBLE) {
            filterGallery.setVisibility(View.GONE);
            swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
            effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
            textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
            stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
            filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
            frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
        } else if (isSaved) {
            exitState = 2;
            exitIfRequested();
        } else if (mainImageView == null) {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(this, "Failed to load image!", 1).show();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        final View mainView;
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(LayoutIds.activitySingleLandscapeEdit);
        mainView = findViewById(ViewIds.main);
        // Pads the root view by the system bar insets on every inset change, so content stays
        // clear of the status and navigation bars, and passes the insets on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (rootView, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            rootView.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
            );
            return insets;
        });
        // isPaused follows the lifecycle: it is false here and in onResume, and true in onPause,
        // onStop and onDestroy.
        adPrefs = getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
        isPaused = false;
        host = this;
        ensurePhotoDirectory();
        Toolbar sharedToolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(sharedToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sharedToolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirrors onBackPressed, except that an open filter gallery is not closed
                        // first.
                        if (isSaved) {
                            exitState = 2;
                            exitIfRequested();
                        } else if (mainImageView == null) {
                            Toast.makeText(SingleLandscapeEdit.this, "Failed to load image!", 1).show();
                        } else {
                            showExitDialog();
                        }
                    }
                });

        ((ImageView) findViewById(ViewIds.imageExit))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The exit image finishes at once, with no check of isSaved.
                                exitState = 2;
                                exitIfRequested();
                            }
                        });
        tabMenuFirst = findViewById(ViewIds.layoutPickFirst);
        tabMenuSecond = findViewById(ViewIds.layoutPickSecond);
        imageLoading = findViewById(ViewIds.progressFrame);
        labelFirst = findViewById(ViewIds.textFirst);
        labelSecond = findViewById(ViewIds.textSecond);
        // Both slots start with the same hint text.
        labelFirst.setText(getResources().getString(StringIds.imageHint));
        labelSecond.setText(getResources().getString(StringIds.imageHint));
        positionIndex = getIntent().getIntExtra("position", 0);
        // The frame image shown first. Glide loads it into targetView further down.
        imagePath = getIntent().getStringExtra("image");
        appContext = getApplicationContext();
        globalApp = ((Global) getApplication());
        // Read once here, so a later change in Global is not seen until the activity is created
        // again.
        isPremium = globalApp.isPremium();
        bindSourceImage();
        frameContainer = findViewById(ViewIds.frameCapture);
        mainImageView = findViewById(ViewIds.imageFirst);
        secondImageView = findViewById(ViewIds.imageSecond);
        stickerView = findViewById(ViewIds.stickerView);

        toolbarButtonA = findViewById(ViewIds.toolbarButtonA);
        toolbarButtonB = findViewById(ViewIds.toolbarButtonB);
        toolbarButtonC = findViewById(ViewIds.toolbarButtonC);
        toolbarButtonD = findViewById(ViewIds.toolbarButtonD);
        toolbarButtonE = findViewById(ViewIds.toolbarButtonE);
        toolbarButtonF = findViewById(ViewIds.toolbarButtonF);

        swapTabLayout = findViewById(ViewIds.layoutSwap);
        filterTabLayout = findViewById(ViewIds.layoutFilter);
        textTabLayout = (LinearLayout) findViewById(ViewIds.layoutText);
        stickerTabLayout = findViewById(ViewIds.layoutSticker);

        frameTabLayout = findViewById(ViewIds.layoutFrame);
        effectTabLayout = findViewById(ViewIds.layoutSave);
        targetView = findViewById(ViewIds.imageFrame);
        rootLayout = findViewById(ViewIds.layoutRoot);
        swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
        effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
        textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
        stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
        filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
        frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
        // From SDK 33 on, image access is requested as READ_MEDIA_IMAGES instead of the storage
        // permissions, so the set requested depends on the running version. A request is made only
        // when a permission in the set is missing, and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!(hasPermissions(this, mediaPermissions))) {
                ActivityCompat.requestPermissions(
                        this,
                        mediaPermissions,
                        PERMISSION_REQUEST_CODE);
            }
        } else {
            if (!(hasPermissions(this, storagePermissions))) {
                ActivityCompat.requestPermissions(
                        this,
                        storagePermissions,
                        PERMISSION_REQUEST_CODE);
            }
        }
        // Both callbacks hide the spinner and return false, so Glide still puts the drawable, or
        // its failure state, on targetView itself.
        Glide.with(this)
                .load(imagePath)
                .listener(
                        new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                imageLoading.setVisibility(View.GONE);

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(
                                    Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                imageLoading.setVisibility(View.GONE);
                                return false;
                            }
                        })
                .into(targetView);
        // This tab saves. Both branches save when selectedImageUri is set and show a hint
        // otherwise; the first branch also hides an open filter gallery. Only the first slot's uri
        // is checked, so a save with only the second photo chosen is refused.
        effectTabLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        if (filterGallery.getVisibility() == View.VISIBLE) {
                            filterGallery.setVisibility(View.GONE);
                            if (selectedImageUri != null) {
                                saveCollage();
                            } else {
                                Toast.makeText(SingleLandscapeEdit.this, getResources().getString(StringIds.selectImageFirst), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (selectedImageUri != null) {
                                saveCollage();
                            } else {
                                Toast.makeText(SingleLandscapeEdit.this, getResources().getString(StringIds.selectImageFirst), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        // Closes the gallery and text mode, then opens SingleLandscape with "key" set to "1".
        frameTabLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));

                        filterGallery.setVisibility(View.GONE);
                        isTextMode = false;
                        stickerView.setLooked(false);
                        stickerView.p();
                        Intent intent = new Intent(SingleLandscapeEdit.this, SingleLandscape.class);
                        intent.putExtra("key", "1");
                        // The result returns with frameRequestCode and sets the frame overlay.
                        startActivityForResult(intent, frameRequestCode);
                    }
                });
        tabMenuFirst.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterGallery.setVisibility(View.GONE);
                        isTextMode = false;
                        stickerView.setLooked(false);
                        // The chain from e2 is handed selectedPhotos, the picker theme and this
                        // activity with 532. That code's branch in onActivityResult refills
                        // selectedPhotos and decodes the pick into the first slot.
                        e2.f_2.i().n(1).o(selectedPhotos)
                                .k(StyleIds.pickerTheme)
                                .l("Please select media")
                                .m(5)
                                .q(5 * 2)
                                .p(g_2.FOLDER_SPAN, 3)
                                .p(g_2.DETAIL_SPAN, 4)
                                .h(false)
                                .e(true)
                                .s(false)
                                .r(false)
                                .g(true)
                                .f(true)
                                .y(Color.WHITE)
                                .j(SingleLandscapeEdit.this, 532);

                        stickerView.p();
                        swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));

                    }
                });
        tabMenuSecond.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterGallery.setVisibility(View.GONE);
                        isTextMode = false;
                        stickerView.setLooked(false);
                        // Same chain for the second slot, with selectedSecPhotos and 533, answered
                        // by the second-slot branch of onActivityResult.
                        e2.f_2.i().n(1).o(selectedSecPhotos)
                                .k(StyleIds.pickerTheme)
                                .l("Please select media")
                                .m(5)
                                .q(5 * 2)
                                .p(g_2.FOLDER_SPAN, 3)
                                .p(g_2.DETAIL_SPAN, 4)
                                .h(false)
                                .e(true)
                                .s(false)
                                .r(false)
                                .g(true)
                                .f(true)
                                .y(Color.WHITE)
                                .j(SingleLandscapeEdit.this, 533);
                        stickerView.p();
                        swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                    }
                });
        swapTabLayout.setOnClickListener(
                new View.OnClickListener() {

                    // Swaps the two photos, reusing filtered bitmaps where available
                    @Override
                    public void onClick(View view) {
                        filterGallery.setVisibility(View.GONE);
                        isTextMode = false;
                        stickerView.setLooked(false);
                        // When either uri is missing nothing is swapped; only the sticker view and
                        // the tab colours are reset below.
                        if (selectedImageUri != null && selectedSecImageUri != null) {
                            // swapIndex 0 means the first uri is in the first view, and 1 means
                            // the two are swapped. Cached bitmaps from the last filter run are
                            // reused where present, and any missing side is decoded again from its
                            // uri.
                            if (swapIndex == 0) {
                                // Example: swapIndex is 0, bitmapFirst was set by a filter run and
                                // bitmapSecond is null. swapIndex becomes 1, mainImageView decodes
                                // selectedSecImageUri, and secondImageView shows bitmapFirst.
                                swapIndex = 1;
                                if (bitmapFirst != null && bitmapSecond != null) {
                                    setFirstBitmap(bitmapSecond);
                                    setSecondBitmap(bitmapFirst);
                                } else if (bitmapFirst != null && bitmapSecond == null) {
                                    loadFirstImage(selectedSecImageUri);
                                    setSecondBitmap(bitmapFirst);
                                } else if (bitmapFirst == null && bitmapSecond != null) {
                                    setFirstBitmap(bitmapSecond);
                                    loadSecondImage(selectedImageUri);
                                } else {
                                    loadFirstImage(selectedSecImageUri);
                                    loadSecondImage(selectedImageUri);
                                }
                            } else {
                                // Swapping back puts each cached bitmap or uri into its own view
                                // again, through the same four cases.
                                swapIndex = 0;
                                if (bitmapFirst != null && bitmapSecond != null) {
                                    setFirstBitmap(bitmapFirst);
                                    setSecondBitmap(bitmapSecond);
                                } else if (bitmapFirst != null && bitmapSecond == null) {
                                    setFirstBitmap(bitmapFirst);
                                    loadSecondImage(selectedSecImageUri);
                                } else if (bitmapFirst == null && bitmapSecond != null) {
                                    loadFirstImage(selectedImageUri);
                                    setSecondBitmap(bitmapSecond);
                                } else {

                                    loadFirstImage(selectedImageUri);
                                    loadSecondImage(selectedSecImageUri);
                                }
                            }
                        }
                        stickerView.p();
                        swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                    }
                });
        filterTabLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        stickerView.setLooked(true);
                        isTouched = true;
                        // A second tap hides the gallery with INVISIBLE rather than GONE. The
                        // other checks compare only against VISIBLE, so both states count as
                        // closed.
                        if (filterGallery.getVisibility() == View.VISIBLE) {
                            filterGallery.setVisibility(View.INVISIBLE);
                            swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        } else {
                            swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                            filterGallery.setVisibility(View.VISIBLE);
                            // Opening the gallery decodes both slots again from their uris, in the
                            // order swapIndex gives, so each filter starts from the unfiltered
                            // photos rather than from the last result. Load errors are caught
                            // inside the load methods, so a missing uri leaves that view as it
                            // was.
                            if (swapIndex == 0) {
                                loadFirstImage(selectedImageUri);
                                loadSecondImage(selectedSecImageUri);
                            } else {
                                loadFirstImage(selectedSecImageUri);
                                loadSecondImage(selectedImageUri);
                            }
                        }
                        stickerView.p();
                    }
                });
        stickerTabLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        stickerView.setLooked(false);
                        filterGallery.setVisibility(View.GONE);
                        swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        // Each tap builds a new dialog and fetches the categories again.
                        showStickerDialog();
                    }
                });
        textTabLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isTextMode is set before LandscapeTextActivity starts, so that onResume
                        // knows on return to read the text bytes from Global.
                        isTextMode = true;
                        filterGallery.setVisibility(View.GONE);
                        stickerView.setLooked(false);
                        startActivity(new Intent(SingleLandscapeEdit.this, LandscapeTextActivity.class));
                        swapTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        filterTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        stickerTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        textTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        frameTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                        effectTabLayout.setBackgroundColor(getResources().getColor(ColorIds.tabBackground));
                    }
                });

        stickerView.setLooked(true);

        // These fields keep the display size from onCreate. The load methods read the size again
        // for themselves.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // The gallery is bound after the tab listeners are set. Those listeners touch it only when
        // clicked, by which time onCreate has finished.
        filterGallery = (Gallery) findViewById(ViewIds.galleryFilters);
        // Thumbnail position n maps to entry n of FilterCatalog.filters through applyEffect.
        filterGallery.setAdapter(new FilterThumbAdapter(this));
        filterGallery.setOnItemClickListener(galleryItemClickListener);
        filterGallery.setVisibility(View.GONE);
        currentIndex = 0;
        // Measuring with UNSPECIFIED specs and laying out at the measured size lets the drawing
        // cache be built now, before the first real layout pass. captureView depends on the cache
        // being enabled.
        frameContainer.setDrawingCacheEnabled(true);
        frameContainer.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        frameContainer.layout(
                0, 0, frameContainer.getMeasuredWidth(), frameContainer.getMeasuredHeight());
        frameContainer.buildDrawingCache(true);
        // Both photo views share this listener and one pair of matrices, so a gesture on either
        // view starts from the matrix last applied to either of them.
        mainImageView.setOnTouchListener(this);
        secondImageView.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPaused = true;
        // The queue is null when the sticker dialog was never opened, since both fetch methods
        // make it on first use.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked, which is the first permission of the array sent,
        // READ_MEDIA_IMAGES or READ_EXTERNAL_STORAGE, so a denied camera alone does not bring up
        // the dialog. The dialog cannot be cancelled, and its positive button opens this app's
        // settings page.
        switch (requestCode) {
            case 101: {
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(StringIds.permissionTitle))
                            .setMessage(getResources().getString(StringIds.permissionMessage))
                            .setPositiveButton(
                                    getResources().getString(StringIds.goToSettings),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The "package" scheme with this package name points
                                            // the details screen at this app. NEW_TASK starts it
                                            // in its own task.
                                            Intent intent =
                                                    new Intent(
                                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                            Uri.fromParts(
                                                                    "package", getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(
                                    getResources().getString(StringIds.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                }

                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The uri is restored only when onSaveInstanceState stored one, which it does only when
        // cameraImageUri was non-null.
        if (savedInstanceState.containsKey(KEY_IMAGE_URI)) {
            cameraImageUri = Uri.parse(savedInstanceState.getString(KEY_IMAGE_URI));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // isTextMode is set when LandscapeTextActivity is opened. While the text cancel flag is on,
        // the flag is cleared and text mode stays pending, so the bytes are read on the following
        // resume instead.
        if (isTextMode) {
            if (globalApp.isTextCanceled()) {
                globalApp.setTextCanceled(false);
            } else {
                stickerView.setLooked(false);
                // A null value from Global leaves the sticker view unchanged, and text mode is
                // cleared either way.
                textBytes = globalApp.getTextBytes();
                if (textBytes != null) {
                    setBitmapFromBytes(textBytes);
                }
                isTextMode = false;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraImageUri != null) {
            outState.putString(KEY_IMAGE_URI, cameraImageUri.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }

    // Drag with one finger, pinch to zoom and rotate with two.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forcing the MATRIX scale type makes the view draw through setImageMatrix rather than its
        // layout scale type. The low byte of the action strips the pointer index, so 0 is
        // ACTION_DOWN, 2 is ACTION_MOVE, 5 is ACTION_POINTER_DOWN and 6 is ACTION_POINTER_UP.
        ImageView view = (ImageView) v;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        int action = event.getAction() & 0xFF;
        switch (action) {
            case 0: {
                // A new gesture starts from the current matrix, saved so that every move can be
                // applied from one fixed base.
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            }
            case 2: {
                if (touchMode == 1) {
                    // Each move resets to the saved matrix and translates by the total offset from
                    // the start, so steps do not pile up. A start at (100, 100) and a finger now
                    // at (130, 90) translate by (30, -10).
                    currentMatrix.set(savedMatrix);
                    currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2 && event.getPointerCount() == 2) {
                    float spacing = computeSpacing(event);
                    currentMatrix.set(savedMatrix);
                    // A spacing of 10 pixels or less applies no scale for that move. With
                    // oldDistance 200 and spacing 300, the scale is 1.5 about midPoint.
                    if (spacing > 10.0f) {
                        float scaleFactor = spacing / oldDistance;
                        currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                    }
                    if (touchPoints != null) {
                        currentAngle = computeAngle(event);
                        float deltaAngle = currentAngle - startAngle;
                        // Rotation is the change in finger angle since the second finger landed,
                        // taken about the view's centre. A start of 30 degrees and a current 75
                        // rotate by 45. The centre uses integer division of the measured size.
                        currentMatrix.postRotate(deltaAngle, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                    }
                }
                break;
            }
            case 5: {
                // Baseline for a pinch: spacing, matrix, midpoint and angle are all captured when
                // the second finger lands.
                oldDistance = computeSpacing(event);
                savedMatrix.set(currentMatrix);
                computeMidPoint(midPoint, event);
                touchMode = 2;

                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                startAngle = computeAngle(event);
                break;
            }
            case 6: {
                // Lifting one of two fingers ends the gesture, so the remaining finger does not
                // drag until a new ACTION_DOWN.
                touchMode = 0;
                break;
            }
        }
        // The matrix is applied on every event, and returning true keeps the rest of the gesture's
        // events coming to this listener.
        view.setImageMatrix(currentMatrix);
        return true;
    }

    private void saveCollage() {
        stickerView.p();
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressDialog = null;
            private Bitmap captured;

            // Runs on a worker thread. The file name is "camerafile" plus a yyyyMMdd_HHmmss time
            // stamp, and the bitmap goes to ImageSaver together with the "New Year Landscape
            // Frames" folder name.
            protected Void saveInBackground(Void... params) {
                try {
                    photoTitle = getString(StringIds.photoTitle);
                    String timeStamp =
                            "camerafile" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString();
                    if ((photoTitle != null) && photoTitle.isEmpty()) {
                        savedPath =
                                ImageSaver.saveBitmap(
                                        SingleLandscapeEdit.this,
                                        captured,
                                        timeStamp,
                                        "New Year Landscape Frames"
                                );
                    } else {
                        savedPath =
                                ImageSaver.saveBitmap(
                                        SingleLandscapeEdit.this,
                                        captured,
                                        timeStamp,
                                        "New Year Landscape Frames"
                                );
                    }
                } catch (final Exception localException) {
                    localException.printStackTrace();
                    // Any save failure ends the activity. onPostExecute still runs afterwards and,
                    // with no savedPath, reports the failure.
                    savedPath = null;
                    finish();
                }
                return null;
            }

            // Runs on the main thread after the save, where a null savedPath means the save
            // failed.
            protected void onPostExecuteTask(Void result) {
                if (savedPath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(SingleLandscapeEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                // isSaved is set only on this success path, which changes how back and the up
                // button behave.
                isSaved = true;
                progressDialog.dismiss();
                Toast.makeText(
                        SingleLandscapeEdit.this,
                        getResources().getString(StringIds.imageSaved), Toast.LENGTH_SHORT).show();
                SharedPreferences prefs;

                // Counts successful saves in "Rate_Preferences1". apply updates the in-memory
                // preferences at once, so the read just below sees the new count.
                prefs = getSharedPreferences("Rate_Preferences1", 0);
                SharedPreferences.Editor editor1 = prefs.edit();
                int saved_frequency = prefs.getInt("saved_frequency", 0);
                editor1.putInt("saved_frequency", saved_frequency + 1);
                editor1.apply();

                // Past six saves, rate_status "1" is written to "Rate_Preferences" and prefs now
                // points to that file, so the check below reads both of its keys from there.
                if (prefs.getInt("saved_frequency", 0) > 6) {
                    prefs = getSharedPreferences("Rate_Preferences", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("rate_status", "1");
                    editor.apply();
                }
                // Example: on the third save the count is 3 and prefs is still
                // "Rate_Preferences1". This code never writes rate_status to that file, so it
                // reads as "0", and the rate dialog opens instead of FullScreenActivity.
                if ((prefs.getInt("saved_frequency", 0) == 3
                        || prefs.getInt("saved_frequency", 0) == 6)
                        && prefs.getString("rate_status", "0").equals("0")) {
                    showRateDialog();
                } else {
                    // The saved file's path goes to FullScreenActivity, with "key" set to "1".
                    Intent intent = new Intent(SingleLandscapeEdit.this, FullScreenActivity.class);
                    intent.putExtra("image", savedPath);
                    intent.putExtra("key", "1");
                    startActivity(intent);
                }
            }

            @Override
            protected void onPreExecute() {
                // The frame is drawn here, on the main thread that lays it out; only the writing
                // runs in the background. A failed capture leaves no bitmap, so the save fails.
                try {
                    captured = captureView(frameContainer);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                progressDialog =
                        ProgressDialog.show(
                                SingleLandscapeEdit.this,
                                getResources().getString(StringIds.savingTitle),
                                getResources().getString(StringIds.savingMessage));
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // AsyncTask calls these framework methods, which hand straight over to
                // saveInBackground and onPostExecuteTask.
                return saveInBackground(voids);
            }

            @Override
            protected void onPostExecute(Void varVoid) {
                onPostExecuteTask(varVoid);
            }
        }.execute();
    }

    /**
     * Cannot be dismissed by back or by an outside tap. Yes finishes the activity and no only
     * closes the dialog. A native ad is loaded into frameNativeAd through Global each time the
     * dialog is built.
     */
    private void showExitDialog() {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialogExit, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout nativeAdContainer = dialogView.findViewById(ViewIds.frameNativeAd);
        Global globalApp = (Global) getApplication();
        globalApp.loadNativeAd(this, nativeAdContainer);
        TextView titleText = dialogView.findViewById(ViewIds.textTitle);
        TextView messageText = dialogView.findViewById(ViewIds.textMessage);
        TextView noText = dialogView.findViewById(ViewIds.textNo);
        TextView yesText = dialogView.findViewById(ViewIds.textYes);
        titleText.setText(getResources().getString(StringIds.exitTitle));
        messageText.setText(getResources().getString(StringIds.exitMessage));
        noText.setText(getResources().getString(StringIds.exitNo));
        yesText.setText(getResources().getString(StringIds.exitYes));
        yesText.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
        noText.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Also not cancelable, and the rate text is the one control given a listener here.
     */
    private void showRateDialog() {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialogRate, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView rateText = dialogView.findViewById(ViewIds.textRate);
        rateText.setOnClickListener(v -> {
            dialog.dismiss();
            // Tries the store app first through the market scheme. When no activity handles that,
            // it opens the web listing for the same package.
            final String appPackageName = getApplicationContext().getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });
        dialog.show();
    }

    private void showStickerDialog() {
        // stickerDialog holds the latest dialog, which StickerAdapter dismisses after a pick.
        stickerDialog = new Dialog(this, StyleIds.fullScreenDialog);
        stickerDialog.setContentView(LayoutIds.dialogSticker);
        WindowManager.LayoutParams layoutParams = stickerDialog.getWindow().getAttributes();
        // Matching the parent in both directions makes the dialog fill the screen.
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.getWindow().setAttributes(layoutParams);

        ImageView closeButton = stickerDialog.findViewById(ViewIds.imageClose);
        categoryRecycler = stickerDialog.findViewById(ViewIds.recyclerCategories);
        stickerRecycler = stickerDialog.findViewById(ViewIds.recyclerStickers);
        categoryLoading = stickerDialog.findViewById(ViewIds.progressStickers);
        fetchCategories();
        // The close button only dismisses the dialog; the fetched lists stay in the shared fields.
        closeButton.setOnClickListener(view -> stickerDialog.dismiss());
        stickerDialog.show();
    }

    /**
     * Fills stickers for one category. A response whose status is not 1 only hides the spinner, a
     * parsing exception hides it and shows a toast, and a network error only hides it.
     */
    private void fetchStickersForCategory(int categoryId) {
        categoryLoading.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // The category id is appended as the stickers_cat_id query value.
        String url = "https://sticker-host.example/newyear3jkt/api/app_sticker_add/?stickers_cat_id=" + categoryId;
        // The shared list is cleared when a response arrives, just before it is refilled for the
        // new adapter, so the old adapter keeps its items until then and overlapping responses
        // do not add up.
        Request<String> request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        try {
                            if (jsonObject.getInt("status") == 1) {
                                // The spinner hides before parsing, so a failure inside the loop
                                // is reported only by the toast in the catch below.
                                categoryLoading.setVisibility(View.GONE);
                                JSONArray inArray = jsonObject.getJSONArray("result");
                                stickers.clear();
                                for (int i = 0; i < inArray.length(); i++) {
                                    JSONObject inobj = inArray.getJSONObject(i);
                                    StickerItem item = new StickerItem();
                                    item.id = inobj.getInt("id");
                                    item.image = inobj.getString("image");
                                    item.title = inobj.getString("title");
                                    stickers.add(item);
                                }
                                // A new adapter over the shared stickers list is set on every
                                // response, laid out in a grid of three columns.
                                stickerRecycler.setHasFixedSize(true);
                                stickerRecycler.setLayoutManager(new GridLayoutManager(SingleLandscapeEdit.this, 3));
                                RecyclerView.Adapter mAdapter = new SingleLandscapeEdit.StickerAdapter(SingleLandscapeEdit.this, stickers);
                                stickerRecycler.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                categoryLoading.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            categoryLoading.setVisibility(View.GONE);
                            Toast.makeText(SingleLandscapeEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        categoryLoading.setVisibility(View.GONE);
                        Toast.makeText(SingleLandscapeEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                },
                error -> {
                    categoryLoading.setVisibility(View.GONE);
                });
        // Each attempt may wait up to 50,000 ms. retry() gives up at once: it rethrows the error,
        // so the error listener hears it.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {

                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // The editor's one RequestQueue is made on first use, and its cache is cleared right
        // after queuing, so responses are not served from cache.
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    /**
     * The loaded bitmap is kept in stickerBitmap and passed to stickerView. Nothing is done when the
     * load is cleared.
     */
    private void loadStickerImage(String imageUrl) {
        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // stickerBitmap keeps the latest sticker. Each sticker reaches stickerView
                        // when its load finishes, after the dialog has closed.
                        stickerBitmap = resource;
                        stickerView.a(stickerBitmap);
                        stickerView.setLooked(false);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Fills the category strip, with the same response handling as fetchStickersForCategory.
     */
    private void fetchCategories() {
        categoryLoading.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        String url = "https://sticker-host.example/newyear3jkt/api/app_stickers_categories";
        // Cleared when the response arrives, the same as the sticker list.
        Request<String> request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        try {
                            if (jsonObject.getInt("status") == 1) {
                                categoryLoading.setVisibility(View.GONE);
                                JSONArray inArray = jsonObject.getJSONArray("result");
                                categories.clear();
                                for (int i = 0; i < inArray.length(); i++) {
                                    JSONObject inobj = inArray.getJSONObject(i);
                                    CategoryItem item = new CategoryItem();
                                    item.id = inobj.getInt("id");
                                    item.title = inobj.getString("title");
                                    item.image = inobj.getString("image");
                                    categories.add(item);
                                }
                                categoryRecycler.setHasFixedSize(true);
                                // Setting a new CategoryAdapter starts binding, and binding
                                // position 0, the default selection, sends the first category's
                                // sticker request.
                                categoryRecycler.setLayoutManager(new LinearLayoutManager(SingleLandscapeEdit.this, LinearLayoutManager.HORIZONTAL, false));
                                RecyclerView.Adapter mAdapter = new CategoryAdapter(SingleLandscapeEdit.this, categories);
                                categoryRecycler.setAdapter(mAdapter);
                            } else {
                                categoryLoading.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            categoryLoading.setVisibility(View.GONE);
                            Toast.makeText(SingleLandscapeEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        categoryLoading.setVisibility(View.GONE);
                        Toast.makeText(SingleLandscapeEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                },
                error -> {
                    categoryLoading.setVisibility(View.GONE);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap();
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {

                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    private void setBitmapFromBytes(byte[] photoBytes) {
        // Asks for a garbage collection first, then decodes the text image at full size with no
        // sampling and hands it to stickerView the same way as a sticker.
        System.gc();
        textBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        stickerView.a(textBitmap);
    }

    /**
     * Decodes in two passes, bounds first and pixels second, and down-samples when the image has
     * more pixels than the screen.
     */
    public void loadFirstImage(Uri uri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenheight = metrics.heightPixels;
        AssetFileDescriptor assetDescriptor = null;
        try {
            try {
                assetDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(assetDescriptor.getFileDescriptor(), null, options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                // Example: a 4000 by 3000 image on a 1080 by 2340 screen has 12,000,000 pixels
                // against 2,527,200. It is wider than tall, so the factor is round(4000 / 1080) =
                // 4 and the decode gives 1000 by 750. BitmapFactory rounds any other factor down
                // to a power of two.
                if ((imageWidth * imageHeight) > (screenWidth * screenheight)) {
                    int scaleFactor = imageWidth > imageHeight ? Math.round((float) imageWidth / (float) screenWidth) : Math.round((float) imageHeight / (float) screenheight);
                    options.inSampleSize = scaleFactor;
                }
                options.inJustDecodeBounds = false;
                currentBitmap = BitmapFactory.decodeFileDescriptor(assetDescriptor.getFileDescriptor(), null, options);
                // editor must be set before restoreFirstImage, which reads it. The final
                // setImageBitmap then replaces whatever restoreFirstImage showed.
                ImageEditor.getInstance().setFirstBitmap(currentBitmap);
                editor = ImageEditor.getInstance();
                restoreFirstImage();
                mainImageView.setImageBitmap(currentBitmap);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Once opened, the descriptor is closed whether the decode succeeded or not.
            if (assetDescriptor != null) {
                try {
                    assetDescriptor.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Same two-pass decode as loadFirstImage, feeding the second slot and ImageEditor's second
     * bitmap.
     */
    public void loadSecondImage(Uri uri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenheight = metrics.heightPixels;
        AssetFileDescriptor assetDescriptor = null;
        try {
            try {
                assetDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(assetDescriptor.getFileDescriptor(), null, options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                if ((imageWidth * imageHeight) > (screenWidth * screenheight)) {
                    int scaleFactor = imageWidth > imageHeight ? Math.round((float) imageWidth / (float) screenWidth) : Math.round((float) imageHeight / (float) screenheight);
                    options.inSampleSize = scaleFactor;
                }
                options.inJustDecodeBounds = false;
                currentBitmap = BitmapFactory.decodeFileDescriptor(assetDescriptor.getFileDescriptor(), null, options);
                ImageEditor.getInstance().setSecondBitmap(currentBitmap);
                editor = ImageEditor.getInstance();
                restoreSecondImage();
                secondImageView.setImageBitmap(currentBitmap);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (assetDescriptor != null) {
                try {
                    assetDescriptor.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a ready bitmap in the second slot with no decoding, and keeps ImageEditor's second
     * bitmap in step with the view.
     */
    public void setSecondBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        ImageEditor.getInstance().setSecondBitmap(currentBitmap);
        editor = ImageEditor.getInstance();
        restoreSecondImage();
        secondImageView.setImageBitmap(currentBitmap);
    }

    /**
     * First-slot counterpart of setSecondBitmap, used by the swap tab for cached filter results.
     */
    public void setFirstBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        ImageEditor.getInstance().setFirstBitmap(currentBitmap);
        editor = ImageEditor.getInstance();
        restoreFirstImage();
        mainImageView.setImageBitmap(currentBitmap);
    }

    private void restoreFirstImage() {
        // This is only non-null when the previous instance retained an object of its own, not
        // the framework's state kept across a rotation. It must then be a Bundle, because
        // restoreFirstState casts it.
        Object savedInstance = getLastCustomNonConfigurationInstance();
        // With no retained object the editor's stored bitmap is shown, and the caller replaces it
        // right afterwards.
        if (savedInstance == null) {
            mainImageView.setImageBitmap(editor.getFirstBitmap());
        } else {
            restoreFirstState(savedInstance);
        }
    }

    private void restoreSecondImage() {
        Object savedInstance = getLastCustomNonConfigurationInstance();
        if (savedInstance == null) {
            secondImageView.setImageBitmap(editor.getSecondBitmap());
        } else {
            restoreSecondState(savedInstance);
        }
    }

    /**
     * Reads three keys from the retained Bundle. A missing key reads as 0 or false, which shows
     * the unfiltered bitmap, selects filter 0 and skips re-registering.
     */
    private void restoreFirstState(Object savedInstance) {
        Bundle bundleState = (Bundle) savedInstance;
        int defaultBitmapId =
                bundleState.getInt("BITMAP");
        boolean wasProcessing =
                bundleState.getBoolean("IS_RUNNING");
        int selectedFilterIndex =
                bundleState.getInt("SELECTED_FILTER_POSITION");
        if (defaultBitmapId == 1) {
            mainImageView.setImageBitmap(editor.getFirstFiltered());
        } else {
            mainImageView.setImageBitmap(editor.getFirstBitmap());
        }
        // filterGallery must already be bound, which holds for calls made after onCreate.
        filterGallery.setSelection(selectedFilterIndex);
        if (wasProcessing) {
            // If a filter run was in progress, this activity registers itself again as the editor
            // listener so the result still reaches onProcessEnd.
            onProcessStart();
            editor.setListener(this);
        }
    }

    /**
     * Second-slot counterpart of restoreFirstState, reading the same three keys.
     */
    private void restoreSecondState(Object savedInstance) {
        Bundle bundleState = (Bundle) savedInstance;
        int defaultBitmapId =
                bundleState.getInt("BITMAP");
        boolean wasProcessing =
                bundleState.getBoolean("IS_RUNNING");
        int selectedFilterIndex =
                bundleState.getInt("SELECTED_FILTER_POSITION");
        if (defaultBitmapId == 1) {
            secondImageView.setImageBitmap(editor.getSecondFiltered());
        } else {
            secondImageView.setImageBitmap(editor.getSecondBitmap());
        }
        filterGallery.setSelection(selectedFilterIndex);
        if (wasProcessing) {
            onProcessStart();
            editor.setListener(this);
        }
    }

    /**
     * Shows one tile per StickerItem and reads the shared stickers list by reference.
     */
    public class StickerAdapter extends RecyclerView.Adapter {

        Context context;
        private ArrayList items;

        public StickerAdapter(Context c, ArrayList list) {
            super();
            items = list;
            context = c;
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(
                                    LayoutIds.itemSticker,
                                    parent, false);
            return new StickerHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((StickerHolder) holder, position);
        }

        public void bindItem(StickerHolder holder, final int position) {
            // position indexes the shared list, which a later response may already have refilled.
            final StickerItem item = (StickerItem) items.get(position);
            Glide.with(context).load(item.image).into(holder.icon);
            holder.icon.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes at once, and the sticker bitmap arrives later
                            // through loadStickerImage.
                            loadStickerImage(item.image);
                            stickerDialog.dismiss();
                        }
                    });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class StickerHolder extends RecyclerView.ViewHolder {
            private ImageView icon;

            public StickerHolder(View view) {
                super(view);
                icon = view.findViewById(ViewIds.imageItem);
            }
        }
    }

    /**
     * Horizontal category strip. selectedPosition starts at 0, so the first category is selected
     * when the list first binds.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {

        Context context;
        int selectedPosition = 0;
        private ArrayList items;

        public CategoryAdapter(Context c, ArrayList list) {
            super();
            items = list;
            context = c;
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(
                                    LayoutIds.itemStickerCategory,
                                    parent, false);
            return new CategoryHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CategoryHolder) holder, position);
        }

        // The selected category loads its stickers when bound.
        public void bindItem(CategoryHolder holder, final int position) {
            final CategoryItem item = (CategoryItem) items.get(position);
            Glide.with(context).load(item.image).into(holder.icon);
            holder.titleView.setText(item.title);
            if (selectedPosition == position) {
                // Every bind of the selected row sends a new request, including rebinds from
                // scrolling and from notifyDataSetChanged below.
                fetchStickersForCategory(item.id);
                holder.selectedMarker.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMarker.setVisibility(View.GONE);
            }
            holder.selectLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tapped position becomes selected and every row rebinds, which
                            // moves the marker and fetches that category's stickers.
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }
                    });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class CategoryHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView titleView;
            private LinearLayout selectLayout;
            private View selectedMarker;

            public CategoryHolder(View view) {
                super(view);
                icon = view.findViewById(ViewIds.imageItem);
                titleView = view.findViewById(ViewIds.textTitle);
                selectLayout = view.findViewById(ViewIds.layoutItem);
                selectedMarker = view.findViewById(ViewIds.viewSelected);
            }
        }
    }
}

/*
 * Runs an editing screen that loads a photo with Glide from the "image" extra, lets the user drag,
 * pinch and rotate it by touch, and layers a border, stickers and text over it. Filters run
 * through the shared ImageEditor, whose listener callback onProcessEnd shows the result. A
 * replacement photo comes back from GreetingsActivity through onActivityResult, and a text bitmap
 * comes back from TextActivity through the Global application object, read in onResume. Border,
 * sticker-category and sticker lists are fetched as JSON through one lazily created Volley queue
 * and shown in RecyclerView adapters defined inside the activity. Saving captures captureFrame's
 * drawing cache, writes it with ImageSaver off the main thread, then opens FullScreenActivity.
 * Once a save succeeds, back navigation exits without the exit dialog.
 */
package com.gardatix.newyearphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import common.BaseActivity;
import common.BorderItem;
import common.CategoryItem;
import common.ContextWrapperHelper;
import common.FilterThumbAdapter;
import common.ImageSaver;
import common.R;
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
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

import com.xiaopo.flying.sticker.StickerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Editing screen for a greeting photo. It supports drag, pinch and rotate on photoView, border
 * overlays in borderImage, stickers and text on stickerView, and saving captureFrame to a file.
 */
public class GreetingEditActivity extends BaseActivity implements ImageEditListener, View.OnTouchListener {


    /**
     * photoView and photoImage are both looked up under R.id.photo, so they refer to the same
     * view; touch gestures, loaded photos and filter results all go to it.
     */
    ImageView photoView, photoImage;
    /**
     * borderImage is looked up under R.id.sticker and holds the border overlay; the zoom, rotate,
     * flip, brightness and contrast views are found in onCreate, but onCreate attaches no listener
     * to them.
     */
    ImageView borderImage, zoomInImage, zoomOutImage, rotateImage, flipImage, brightnessImage, contrastImage;
    /**
     * The six bottom-bar buttons; most handlers reset the background of each of them to
     * R.color.dark before or after acting.
     */
    private LinearLayout layoutText,layoutFrames, layoutFilters, layoutBackground, layoutBorders, layoutStickers;
    private RelativeLayout layoutRelative;
    /**
     * Its drawing cache is enabled and first built in onCreate, and captureView reads that cache
     * when saving.
     */
    FrameLayout captureFrame;
    private ProgressBar progressBar,stickerProgress;
    private ImageView closeButton;
    /**
     * Rebuilt on each showStickerDialog call; a tap in StickerAdapter dismisses whichever dialog
     * is current.
     */
    private Dialog stickerDialog;
    /**
     * Filled by loadBorders when its response arrives; it has no adapter until then, so opening
     * the borders panel early shows an empty strip.
     */
    RecyclerView borderRecycler;
    /**
     * categoryRecycler and stickerRecycler belong to the current sticker dialog and are reassigned
     * each time the dialog is rebuilt.
     */
    private RecyclerView categoryRecycler;
    private RecyclerView stickerRecycler;
    private StickerView stickerView;

    /**
     * Holds the x of both fingers, then the y of both, as captured at the second finger's down
     * event; it is never set back to null once assigned.
     */
    float[] touchPoints = null;
    AppCompatActivity context;
    Context appContext;
    String imagePath, cameraPath ;
    boolean isPremium, isPaused;
    LinearLayout adContainer;
    Bitmap stickerBitmap, decodedBitmap;
    File saveDirectory;
    private AdView  adView;
    private RequestQueue requestQueue;
    private ImageEditor imageManager;
    private int selectedFilter;
    Global appState;
    private int screenHeight;
    private int screenWidth;
    /**
     * startAngle is taken at the second finger's down event and currentAngle on each move; their
     * difference in degrees is the rotation applied.
     */
    float startAngle = 0.0f, currentAngle = 0.0f;
    /**
     * onRequestPermissionsResult compares against the literal 101, so that literal and this field
     * must stay equal.
     */
    int permissionRequestCode = 101;
    /**
     * Requested below API 33; from API 33 on, mediaPermissions is requested instead, with
     * READ_MEDIA_IMAGES in place of the storage pair.
     */
    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
    /**
     * Set by the filter-gallery button; it is separate from isSavedFlag, and only isSavedFlag
     * decides how back navigation exits.
     */
    Boolean isSaved = false;
    byte[] pendingImageBytes;
    PointF midPoint = new PointF();
    /**
     * imageMatrix is the live transform on photoView; savedMatrix is the snapshot taken when a
     * gesture starts, and every move rebuilds imageMatrix from it, so deltas never compound across
     * events.
     */
    Matrix imageMatrix = new Matrix(), savedMatrix = new Matrix();
    PointF startPoint = new PointF();
    /**
     * Set just before TextActivity is launched and cleared by the filters button; onResume takes
     * the text result only while it is true.
     */
    boolean isTextMode = false;
    Uri cameraImageUri;

    SharedPreferences adPrefs;
    int position;

    int alpha = 255;
    /**
     * 0 means idle; values 1 and 2 are described above onTouch.
     */
    int touchMode = 0;
    /**
     * Finger spacing in pixels at the second finger's down event; each move's scale is the new
     * spacing divided by this.
     */
    float oldDist = 1f;
    /**
     * Null until Glide first delivers the photo, then replaced on every reload, including after
     * GreetingsActivity returns.
     */
    private Bitmap currentBitmap = null;
    /**
     * Only modeExit is compared anywhere here: exitIfRequested finishes the activity when exitMode
     * equals it.
     */
    final int modeBack = 1;
    final int modeExit = 2;
    final int modeSave = 3;
    /**
     * Set only by a successful save in saveImage; while true, back and toolbar navigation finish
     * without the exit dialog.
     */
    Boolean isSavedFlag = false;
    /**
     * Written on the save task's background thread and read in onPostExecute; a failed save sets
     * it to null.
     */
    String savedImagePath;
    int exitMode = 0;


    /**
     * Raw lists handed by reference to CategoryAdapter and StickerAdapter, so clearing one also
     * empties the data of an adapter built on it.
     */
    private ArrayList stickerCategories = new ArrayList();
    private ArrayList stickerList = new ArrayList();

    Gallery frameGallery;
    /**
     * Shared the same way with BorderAdapter; loadBorders clears it before each request.
     */
    ArrayList<BorderItem> borderList = new ArrayList<BorderItem>();
    /**
     * Request code for GreetingsActivity; onActivityResult reloads the photo only for this code.
     */
    private int editRequestCode =111;


    @Override
    protected void attachBaseContext(Context newBase) {
        // All of this activity's resources and strings are read through the context returned by
        // ContextWrapperHelper.wrap.
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or failed result from any started activity leaves the current photo as it is.
        if (resultCode != RESULT_OK) {
            return;
        }



        // Any OK result for editRequestCode reloads the photo from the "image" extra returned by
        // GreetingsActivity.
        if ((requestCode == editRequestCode) && resultCode == RESULT_OK) {
            // The progress bar stays visible until loadPhotoFrame's target hides it; with an OK
            // result, data is expected to be non-null, since its "image" extra is read directly.
            progressBar.setVisibility(View.VISIBLE);
            imagePath = data.getStringExtra("image");
            loadPhotoFrame();
        }
    }



    @Override
    public void onBackPressed() {

        // While the border strip or the filter gallery is open, back only closes the panels; the
        // next press reaches the exit logic.
        if(borderRecycler.getVisibility() == View.VISIBLE || frameGallery.getVisibility() == View.VISIBLE)
        {
            frameGallery.setVisibility(View.GONE);
            borderRecycler.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

            layoutBorders.setBackgroundColor(getResources().getColor(R.color.dark));
            layoutBackground.setBackgroundColor(getResources().getColor(R.color.dark));
            layoutFrames.setBackgroundColor(getResources().getColor(R.color.dark));
            layoutStickers.setBackgroundColor(getResources().getColor(R.color.dark));
            layoutText.setBackgroundColor(getResources().getColor(R.color.dark));
            layoutFilters.setBackgroundColor(getResources().getColor(R.color.dark));
        }
        else {
            // After a successful save the activity finishes at once; otherwise the exit dialog
            // asks first.
            if (isSavedFlag) {
                exitMode = modeExit;
                exitIfRequested();
            } else {
                if (photoView == null) {
                    Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
                } else {
                    showExitDialog();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a 32-bit window surface and dithering before the layout is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.activity_photo_edit);

        // Pads the root by the system bar insets so content is not drawn under the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (v, windowInsets) -> {
            return applyWindowInsets(v, windowInsets);
        });

        // The AdView is built in code and added to the ads band; setupAds then sets its size
        // before loading, as a banner's size has to be set before loadAd.
        adContainer = (LinearLayout) findViewById(R.id.ads_band);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adContainer.addView(adView);
        setupAds();
        // Mode 0 is MODE_PRIVATE.
        adPrefs = getSharedPreferences("myprefadmob", 0);
        isPaused = false;

        context = this;
        // Runs on every launch; mkdirs leaves an existing directory as it is.
        createSaveDirectory();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Same exit branch as onBackPressed, but without its step that first closes open panels.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSavedFlag) {
                    exitMode = modeExit;
                    exitIfRequested();
                } else {
                    if (photoView == null) {
                        Toast.makeText(GreetingEditActivity.this, "Failed to load image!", Toast.LENGTH_LONG).show();
                    } else {
                        showExitDialog();
                    }
                }
            }
        });


        // Finishes at once through modeExit, with no dialog, whether or not the image was saved.
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitMode = modeExit;
                exitIfRequested();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressbarimage);
        // Both extras are read before loadPhotoFrame runs further down, because that call loads
        // imagePath.
        position = getIntent().getIntExtra("position", 0);
        imagePath = getIntent().getStringExtra("image");


        appContext = getApplicationContext();
        // The Global application object holds the premium flag and the text result that onResume
        // reads.
        appState = (Global) getApplication();
        isPremium = appState.isPremium();
        initPhotoImage();
        captureFrame = (FrameLayout) findViewById(R.id.captureFrame);
        photoView = (ImageView) findViewById(R.id.photo);
        borderImage = (ImageView) findViewById(R.id.sticker);
        stickerView = (StickerView) findViewById(R.id.sticker_view);


        zoomInImage = (ImageView) findViewById(R.id.zoomIn);
        zoomOutImage = (ImageView) findViewById(R.id.zoomOut);
        rotateImage = (ImageView) findViewById(R.id.rotate);
        flipImage = (ImageView) findViewById(R.id.flip);
        brightnessImage = (ImageView) findViewById(R.id.brightness);
        contrastImage = (ImageView) findViewById(R.id.contrast);

        layoutText = (LinearLayout) findViewById(R.id.layout_text);
        layoutFrames = (LinearLayout) findViewById(R.id.layout_frames);
        layoutBorders = (LinearLayout) findViewById(R.id.layout_borders);
        layoutStickers = (LinearLayout) findViewById(R.id.layout_stickers);
        layoutFilters = (LinearLayout) findViewById(R.id.layout_filters);
        layoutBackground = (LinearLayout) findViewById(R.id.layout_background);
        closeButton = (ImageView) findViewById(R.id.closeBorder);
        borderRecycler = (RecyclerView)findViewById(R.id.border_list);
        layoutRelative = (RelativeLayout) findViewById(R.id.layoutRelative);


        // Must come after progressBar and photoView are found, since the Glide target writes to
        // both when the bitmap arrives.
        loadPhotoFrame();

        // Closes any open panel, then starts saveImage.
        layoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutFilters.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutBorders.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutText.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutStickers.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutFrames.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutBackground.setBackgroundColor(getResources().getColor(R.color.dark));
                if (borderRecycler.getVisibility() == view.VISIBLE || frameGallery.getVisibility() == view.VISIBLE) {
                    frameGallery.setVisibility(view.GONE);
                    borderRecycler.setVisibility(view.GONE);
                    closeButton.setVisibility(view.GONE);
                }
                saveImage();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the border overlay in borderImage. Stickers on stickerView are
                // kept.
                borderImage.setImageResource(0);
            }
        });

        // Opens GreetingsActivity for a result with key "1"; isTextMode is cleared first so the
        // later onResume does not take the text path.
        layoutFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutFilters.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutBorders.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutText.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutStickers.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutFrames.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutBackground.setBackgroundColor(getResources().getColor(R.color.dark));
                frameGallery.setVisibility(view.GONE);
                borderRecycler.setVisibility(view.GONE);
                closeButton.setVisibility(view.GONE);
                isTextMode = false;

                stickerView.setLooked(true);
                stickerView.p();
                Intent intent = new Intent(GreetingEditActivity.this, GreetingsActivity.class);
                intent.putExtra("key","1");
                startActivityForResult(intent, editRequestCode);
            }
        });

        // Asks for permissions at startup unless every one in the set for this API level is
        // already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!this.hasPermissions(GreetingEditActivity.this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
            }
        } else {
            if (!this.hasPermissions(GreetingEditActivity.this, storagePermissions)) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
            }
        }

        // Toggles the border strip: when it is visible it becomes INVISIBLE, keeping its layout
        // space, and the close button hides; otherwise both are shown.
        layoutBorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                frameGallery.setVisibility(view.GONE);
                isTextMode = false;

                if(borderRecycler.getVisibility() == view.VISIBLE){

                    closeButton.setVisibility(view.GONE);
                    borderRecycler.setVisibility(view.INVISIBLE);

                    layoutBorders.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutBackground.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutFrames.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutText.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutStickers.setBackgroundColor(getResources().getColor(R.color.dark));
                }
                else{

                    borderRecycler.setVisibility(view.VISIBLE);
                    closeButton.setVisibility(view.VISIBLE);

                    layoutBorders.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutText.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutStickers.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutFrames.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutBackground.setBackgroundColor(getResources().getColor(R.color.dark));
                }
                stickerView.p();
            }
        });
        // Toggles the filter gallery; opening it calls selectImage so the editor starts again from
        // the current unfiltered photo, which is still null if the photo has not loaded yet.
        layoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                borderRecycler.setVisibility(view.GONE);
                closeButton.setVisibility(view.GONE);
                stickerView.setLooked(true);
                isSaved = true;

                if(frameGallery.getVisibility() == view.VISIBLE) {
                    frameGallery.setVisibility(view.INVISIBLE);
                    layoutFilters.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutBorders.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutBackground.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutFrames.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutText.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutStickers.setBackgroundColor(getResources().getColor(R.color.dark));
                }
                else{
                    layoutBorders.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutText.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutStickers.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutFrames.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutFilters.setBackgroundColor(getResources().getColor(R.color.dark));
                    layoutBackground.setBackgroundColor(getResources().getColor(R.color.dark));
                    frameGallery.setVisibility(view.VISIBLE);
                    selectImage(currentBitmap);

                }

                stickerView.p();
            }
        });

        // Hides the other panels and opens a freshly built sticker dialog.
        layoutStickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerView.setLooked(false);
                frameGallery.setVisibility(view.GONE);
                borderRecycler.setVisibility(view.GONE);
                closeButton.setVisibility(view.GONE);
                layoutBorders.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutText.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutStickers.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutFrames.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutBackground.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutFilters.setBackgroundColor(getResources().getColor(R.color.dark));
                showStickerDialog();

            }
        });
        // isTextMode must be set before TextActivity starts, because onResume after the return is
        // where the text bitmap is picked up.
        layoutFrames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isTextMode = true;
                frameGallery.setVisibility(view.GONE);
                borderRecycler.setVisibility(view.GONE);
                closeButton.setVisibility(view.GONE);
                stickerView.setLooked(false);
                startActivity(new Intent(GreetingEditActivity.this, TextActivity.class));
                layoutBorders.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutText.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutStickers.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutFrames.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutFilters.setBackgroundColor(getResources().getColor(R.color.dark));
                layoutBackground.setBackgroundColor(getResources().getColor(R.color.dark));

            }
        });
        stickerView.setLooked(true);

        // Screen size in pixels, read from the default display.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        (this.frameGallery = (Gallery) findViewById(R.id.fliterThumbEdit)).setAdapter(new FilterThumbAdapter(this));
        // Each tap passes the gallery position straight to applyFilter.
        this.frameGallery.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {


           public void onItemClick(AdapterView parent, View view, int position, long id){
               applyFilter(position);
            }

        });
        // The gallery starts hidden; the filter-gallery button shows it.
        frameGallery.setVisibility(View.GONE);
        selectedFilter = 0;

        // Caching must be on before captureView, which copies getDrawingCache().
        captureFrame.setDrawingCacheEnabled(true);


        // Forces a measure and layout at the frame's natural size so buildDrawingCache has a size
        // before the window's first layout pass.
        captureFrame.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        captureFrame.layout(0, 0, captureFrame.getMeasuredWidth(), captureFrame.getMeasuredHeight());

        captureFrame.buildDrawingCache(true);
        // Gestures apply to photoView only; loadBorders then starts the border fetch once the
        // views it fills are found.
        photoView.setOnTouchListener(this);
        loadBorders();

    }


    /**
     * Pads the view by the system bar insets and returns them unconsumed, so child views still
     * receive them; for example, insets of 63 px top and 126 px bottom become top and bottom
     * padding of 63 and 126.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets insetCompat = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insetCompat.left, insetCompat.top, insetCompat.right, insetCompat.bottom);
        return windowInsetsCompat;
    }


    /**
     * The failure callback only calls super, so a banner that fails to load leaves the band empty
     * and nothing is retried here.
     */
    private void setupAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getDisplayAdSize();
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width to dp for the adaptive banner: 1080 px at density 2.75 gives
     * 392.7, truncated to 392.
     */
    private AdSize getDisplayAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // banner width in dp, taken from the full screen width
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    public static Bitmap captureView(View v) {
        // Copies the drawing cache and then draws the view again onto the copy; a missing cache
        // throws here, which onPreExecute catches.
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        Canvas c = new Canvas(b);
        v.draw(c);


        return b;
    }

    /**
     * Returns false as soon as one permission is not granted; a null context, a null array or an
     * empty array returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void initPhotoImage() {
        // Looks up the same R.id.photo view that onCreate also assigns to photoView.
        photoImage = (ImageView) findViewById(R.id.photo);
    }


    private void loadPhotoFrame() {

        // Loads asynchronously; onLoadCleared does nothing, so the view keeps the last bitmap
        // shown.
        Glide.with(this).asBitmap().load(imagePath).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                setLoadedBitmap(resource, transition);
            }

            // Stores the bitmap, shows it, hides the progress bar, then hands it to the editor
            // through selectImage.
            public void setLoadedBitmap(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                currentBitmap = resource;
                photoView.setImageBitmap(resource);
                progressBar.setVisibility(View.GONE);
                selectImage(currentBitmap);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Makes the bitmap the editor's first bitmap, lets restoreImage show the original or restored
     * state, then shows the argument again, so the argument is what ends up on screen.
     */
    public void selectImage(Bitmap bitmap) {
        ImageEditor.getInstance().setFirstBitmap(bitmap);
        imageManager = ImageEditor.getInstance();
        restoreImage();
        photoView.setImageBitmap(bitmap);
        photoView.invalidate();
    }


    /**
     * With no instance retained by this activity itself (the framework's state kept across a
     * rotation is not read), the editor's original bitmap is shown. Otherwise the retained object
     * is handed to restoreState.
     */
    private void restoreImage() {
        // Only a Bundle is accepted here, because restoreState casts whatever was retained to
        // Bundle.
        Object instanceState = getLastCustomNonConfigurationInstance();
        if (instanceState == null) {
            photoView.setImageBitmap(imageManager.getFirstBitmap());
        } else {
            restoreState(instanceState);
        }
    }


    @Override
    public void onProcessStart() {

    }


    private void exitIfRequested() {
        // Finishes only when exitMode is modeExit; any other value leaves the activity open.
        if (exitMode == modeExit) {
            finish();
        }
    }

    /**
     * Reads three keys: BITMAP equal to 1 shows the editor's first filtered bitmap and any other
     * value its original; SELECTED_FILTER_POSITION reselects the gallery item; IS_RUNNING
     * re-registers this activity so a filter still running reports here.
     */
    private void restoreState(Object savedState) {
        Bundle outState = (Bundle) savedState;
        int bitmapAction = outState.getInt("BITMAP");
        boolean requestFilter = outState.getBoolean("IS_RUNNING");
        int filter = outState.getInt("SELECTED_FILTER_POSITION");

        photoView.setImageBitmap(bitmapAction == 1 ?
                imageManager.getFirstFiltered() :
                imageManager.getFirstBitmap());

        this.frameGallery.setSelection(filter);

        if( requestFilter){
            onProcessStart();
            imageManager.setListener(this);

        }
    }

    /**
     * Angle of the line from the second finger to the first: fingers at (100,0) and (0,0) give
     * atan2(0,100) = 0 degrees, and at (0,100) and (0,0) give 90 degrees.
     */
    private float computeRotation(MotionEvent evt) {
        double delta_x = (double) (evt.getX(0) - evt.getX(1));
        double delta_y = (double) (evt.getY(0) - evt.getY(1));

        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }


    /**
     * Straight-line distance between the first two pointers: (30,40) and (0,0) give sqrt(900 +
     * 1600) = 50.
     */
    private float computeSpacing(MotionEvent evt) {
        float f = evt.getX(0) - evt.getX(1);
        float f2 = evt.getY(0) - evt.getY(1);
        return (float) Math.sqrt((double) ((f * f) + (f2 * f2)));
    }

    /**
     * Average of the two pointers: (100,40) and (20,80) give (60,60), the point the pinch scale is
     * centered on.
     */
    private void computeMidPoint(PointF outMidPoint, MotionEvent evt) {
        float f = evt.getX(0) + evt.getX(1);
        float f2 = evt.getY(0) + evt.getY(1);
        outMidPoint.set(f / 2.0f, f2 / 2.0f);
    }


    @Override
    public void onProcessEnd(Bitmap b, Bitmap second) {

        photoView.setImageBitmap(b);
        photoView.invalidate();
    }

    // touchMode: 1 = dragging with one finger, 2 = pinch zoom and rotate with two fingers
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast holds because this listener is set only on photoView; switching to MATRIX on
        // each event is what makes setImageMatrix take effect.
        ImageView view = (ImageView) v;
        view.setScaleType(ImageView.ScaleType.MATRIX);

        // Masking with 0xff removes the pointer index, leaving ACTION_DOWN 0, ACTION_MOVE 2,
        // ACTION_POINTER_DOWN 5 and ACTION_POINTER_UP 6; ACTION_UP is not matched and leaves
        // touchMode as it is.
        switch (event.getAction() & 0xff) {
            // ACTION_DOWN snapshots the matrix and the touch point, so each move is measured from
            // where the drag began.
            case 0:
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            // Lifting either of two fingers ends the gesture; the remaining finger does not drag
            // again until a new ACTION_DOWN.
            case 6:
                touchMode = 0;
                break;
            // The second finger snapshots the matrix, spacing, midpoint and start angle that every
            // following move is measured from.
            case 5:
                oldDist = computeSpacing(event);
                savedMatrix.set(imageMatrix);
                computeMidPoint(midPoint, event);
                touchMode = 2;
                touchPoints = new float[4];

                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                startAngle = computeRotation(event);
                break;
            case 2:
                // The drag offset is taken from the start point: a start at (100,200) and a move
                // to (130,180) translate the saved matrix by (30,-20).
                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2 && event.getPointerCount() == 2) {
                    float newDist = computeSpacing(event);
                    imageMatrix.set(savedMatrix);
                    // Spacing of 10 px or less skips scaling, so nearly touching fingers cannot
                    // collapse the photo; otherwise a spacing going from 50 to 100 doubles it
                    // about midPoint.
                    if (newDist > 10.0f) {
                        float scale = newDist / oldDist;
                        imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                    }
                    // touchPoints is only checked for null here. It becomes non-null once a
                    // second finger has gone down, so rotation only starts after
                    // ACTION_POINTER_DOWN.
                    if (touchPoints != null) {
                        currentAngle = computeRotation(event);
                        // Rotation turns about the view's center, not the pinch midpoint, and is
                        // applied after the scale.
                        imageMatrix.postRotate(currentAngle - startAngle, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                    }
                }
                break;
        }
        // The matrix is set for every event, including unmatched ones; returning true keeps the
        // rest of the gesture coming to this listener.
        view.setImageMatrix(imageMatrix);
        return true;
    }

    public void createSaveDirectory() {
        // The folder sits under the shared Pictures directory, with a nested "New Year Greetings"
        // folder.
        this.saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "New Year Photo Frames" + File.separator + "New Year Greetings");
        this.saveDirectory.mkdirs();
    }


    /**
     * The gallery position indexes FilterCatalog.filters directly. That list must match the
     * gallery's order and length, and every entry must be a BorderPhoto, or the cast in
     * getBorderItem throws.
     */
    private void applyFilter(int position) {

        BorderPhoto filter = getBorderItem(position);
        // The listener is registered before the filter starts so that onProcessEnd receives the
        // result.
        ImageEditor.getInstance().setListener(this);
        ImageEditor.getInstance().applyFilter(filter);

    }

    private BorderPhoto getBorderItem(int position) {
        // Throws IndexOutOfBoundsException for a position past the end of the catalog.
        return (BorderPhoto) FilterCatalog.filters.get(position);
    }

    /**
     * Captures the composed captureFrame, writes it off the main thread, then opens
     * FullScreenActivity on the saved file.
     */
    private void saveImage() {
        stickerView.p();
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog;
            Bitmap capturedBitmap;

            protected void onPreExecute() {
                // The progress dialog stays up until onPostExecute dismisses it on either outcome.
                progressDialog = ProgressDialog.show(GreetingEditActivity.this, getResources().getString(R.string.wait), getResources().getString(R.string.saving));
                // The frame is captured here on the main thread; a failed capture leaves the
                // bitmap null, and saving it then fails in doInBackground.
                try {
                    capturedBitmap = captureView(captureFrame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            protected Void doInBackground(Void... voids) {
                try {

                    // The name is "camerafile" plus a timestamp down to the second, so two saves
                    // within the same second get the same name.
                    cameraPath = getString(R.string.fileplace);
                    String cameraFile = "camerafile" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                            .format(new Date()).toString();

                    if (cameraPath != null && cameraPath.isEmpty()) {
                        savedImagePath = ImageSaver.saveBitmap(GreetingEditActivity.this, capturedBitmap, cameraFile, "New Year Greetings");
                    } else {
                        savedImagePath = ImageSaver.saveBitmap(GreetingEditActivity.this, capturedBitmap, cameraFile, "New Year Greetings");
                    }
                } catch (Exception localException) {
                    // No path means no saved file, so a path from an earlier save is not reused.
                    savedImagePath = null;


                    localException.printStackTrace();
                    // After a failure the activity is also finished; onPostExecute still runs and
                    // shows the error toast.
                    finish();
                }
                return null;
            }
            // Runs on the main thread after the background work. A failed save only shows a
            // message; a saved image is marked as saved, so later back presses exit without the
            // dialog.
            protected void onPostExecute(Void voids) {
                if (savedImagePath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }

                isSavedFlag = true;
                progressDialog.dismiss();
                Toast.makeText(GreetingEditActivity.this, getResources().getString(R.string.savemessage), Toast.LENGTH_SHORT).show();

                // FullScreenActivity receives the saved path and key "1"; this activity stays open
                // beneath it.
                Intent new_intent = new Intent(GreetingEditActivity.this, FullScreenActivity.class);
                new_intent.putExtra("image", savedImagePath);
                new_intent.putExtra("key", "1");
                startActivity(new_intent);
            }
        }.execute();

    }


    private void showExitDialog() {
        // Not cancelable, so only its two buttons close it; a native ad is loaded into ad_layout
        // through Global, and the exit button finishes without saving.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout layout = view.findViewById(R.id.ad_layout);
        Global global = (Global) getApplication();
        global.loadNativeAd(this, layout);

        TextView text_exit_title = view.findViewById(R.id.title);
        TextView text_exit_message = view.findViewById(R.id.text_exit_message);
        TextView text_exit_cancel = view.findViewById(R.id.text_exit_cancel);
        TextView text_exit = view.findViewById(R.id.text_exit);

        text_exit_title.setText(getResources().getString(R.string.exit));
        text_exit_message.setText(getResources().getString(R.string.msg_exit));
        text_exit_cancel.setText(getResources().getString(R.string.cancel));
        text_exit.setText(getResources().getString(R.string.btn_exit));

        text_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        text_exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showStickerDialog() {
        // Builds a new full-screen dialog each time and calls loadStickerCategories before showing
        // it; the categories arrive asynchronously after the dialog is visible.
        stickerDialog = new Dialog(this, R.style.Theme_AppCompat_Dialog);
        stickerDialog.setContentView(R.layout.sticker_dialog);
        WindowManager.LayoutParams layoutParams = stickerDialog.getWindow().getAttributes();

        stickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        stickerDialog.getWindow().setAttributes(layoutParams);

        ImageView closeIcon = (ImageView) stickerDialog.findViewById(R.id.close_image);
        categoryRecycler = (RecyclerView) stickerDialog.findViewById(R.id.category_list);
        stickerRecycler = (RecyclerView) stickerDialog.findViewById(R.id.sticker_list);
        stickerProgress = (ProgressBar) stickerDialog.findViewById(R.id.progressbar);

        loadStickerCategories();
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner and stops the shared Volley queue's dispatchers when one was
        // created.
        super.onDestroy();
        isPaused = true;
        adView.destroy();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only grantResults[0], the first permission asked for, decides whether the settings
        // prompt appears.
        if (requestCode != 101) {
            return;
        }
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            AlertDialog dialog = new AlertDialog.Builder(GreetingEditActivity.this).setTitle(getResources().getString(R.string.permission)).setMessage(getResources().getString(R.string.allow)).setPositiveButton(getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Opens this app's details page in system settings, where the user can grant
                    // the permission by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }).setNegativeButton(getResources().getString(R.string.deny), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setCancelable(false).create();
            dialog.show();

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera image URI saved as a string under the same key in
        // onSaveInstanceState.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Runs only after the text button launched TextActivity; a canceled text result clears
        // just the cancel flag and adds nothing.
        if (isTextMode) {

            if (appState.isTextCanceled()) {
                appState.setTextCanceled(false);

            } else {

                stickerView.setLooked(false);
                // Reads the bytes TextActivity left in Global and adds them to stickerView, then
                // leaves text mode.
                pendingImageBytes = appState.getTextBytes();
                if (pendingImageBytes != null) {
                    applyImageBytes(pendingImageBytes);
                }
                isTextMode = false;

            }

        }

        // Every return to this screen resets all six buttons to the dark background.
        layoutBorders.setBackgroundColor(getResources().getColor(R.color.dark));
        layoutBackground.setBackgroundColor(getResources().getColor(R.color.dark));
        layoutFrames.setBackgroundColor(getResources().getColor(R.color.dark));
        layoutStickers.setBackgroundColor(getResources().getColor(R.color.dark));
        layoutText.setBackgroundColor(getResources().getColor(R.color.dark));
        layoutFilters.setBackgroundColor(getResources().getColor(R.color.dark));

    }

    private void applyImageBytes(byte[] data) {


            System.gc();
            // BitmapFactory returns null for bytes it cannot decode, and that null is passed on to
            // stickerView as it is.
            decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            stickerView.a(decodedBitmap);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the URI only when one is set, so onRestoreInstanceState checks for the key before
        // parsing.
        if (null != cameraImageUri) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }

    /**
     * Horizontal category strip; the selected category's stickers fill the grid. A new adapter is
     * made for each categories response, so loadedPosition starts at -1 again and row 0 loads its
     * stickers when first bound.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        /**
         * Starts at 0, so the first category is selected and its stickers requested as soon as its
         * row is bound.
         */
        int selectedPosition = 0;
        /**
         * The position whose stickers were last requested, so a rebind of that row sends no new
         * request.
         */
        int loadedPosition = -1;
        private ArrayList items;
        Context context;

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView title;
            private LinearLayout layout;
            private View selected;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                this.image = (ImageView) itemView.findViewById(R.id.image);
                this.title = (TextView) itemView.findViewById(R.id.title);
                this.layout = (LinearLayout) itemView.findViewById(R.id.layout);
                this.selected = (View) itemView.findViewById(R.id.selected);
            }

            public ImageView getImageView() {
                return this.image;
            }

            public LinearLayout getLayout() {
                return this.layout;
            }

            public TextView getTitleView() {
                return this.title;
            }

            public View getSelectedView() {
                return this.selected;
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder view = (CategoryViewHolder) holder;
            bind((CategoryViewHolder) view, position);
        }

        public void bind(CategoryViewHolder view, final int position) {
            // items holds CategoryItem objects; any other element type fails this cast.
            final CategoryItem item = (CategoryItem) this.items.get(position);
            Glide.with(this.context).load(item.image).into(view.getImageView());
            view.getTitleView().setText(item.title);
            // Binding the selected row starts a sticker load for its category. A tap changes
            // selectedPosition and rebinds every row, so each selection change sends a new
            // request; a later rebind of the same selected row does not.
            if (this.selectedPosition == position) {
                if (this.loadedPosition != position) {
                    this.loadedPosition = position;
                    loadStickers(item.id);
                }
                view.getSelectedView().setVisibility(View.VISIBLE);
            } else {
                view.getSelectedView().setVisibility(View.GONE);
            }
            // The click uses the position captured at bind time; notifyDataSetChanged rebinds
            // every row, so each captured position stays current.
            view.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryAdapter.this.selectedPosition = position;
                    CategoryAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false));
        }

        public CategoryAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }
    }

    /**
     * Three-column sticker grid inside the dialog; each tap adds the full sticker image to
     * stickerView.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        Context context;

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public StickerViewHolder(View itemView) {
                super(itemView);
                this.image = (ImageView) itemView.findViewById(R.id.image);
            }

            public ImageView getImageView() {
                return this.image;
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StickerViewHolder view = (StickerViewHolder) holder;
            bind((StickerViewHolder) view, position);
        }

        public void bind(StickerViewHolder view, int position) {
            final StickerItem item = (StickerItem) this.items.get(position);
            Glide.with(this.context).load(item.image).into(view.getImageView());
            view.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes at once, and the sticker appears once Glide has finished
                    // loading the image.
                    loadStickerImage(item.image);
                    stickerDialog.dismiss();
                }
            });
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false));
        }

        public StickerAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }
    }

    /**
     * Horizontal strip of border thumbnails, filled from loadBorders.
     */
    public class BorderAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        Context context;

        public class BorderViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public BorderViewHolder(View itemView) {
                super(itemView);
                this.image = (ImageView) itemView.findViewById(R.id.img);
            }

            public ImageView getImageView() {
                return this.image;
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BorderViewHolder view = (BorderViewHolder) holder;
            bind((BorderViewHolder) view, position);
        }

        public void bind(BorderViewHolder view, int position) {
            final BorderItem item = (BorderItem) this.items.get(position);
            Glide.with(this.context).load(item.image).into(view.getImageView());
            view.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A chosen border goes into borderImage, above the photo inside captureFrame.
                    // The close button clears it with setImageResource(0).
                    Glide.with(GreetingEditActivity.this).load(item.image).into(borderImage);

                }
            });
        }

        @Override
        public BorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BorderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false));
        }

        public BorderAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }
    }

    private void loadStickerImage(String image) {

        // Loads the full sticker as a bitmap, keeps it in stickerBitmap and adds it to
        // stickerView.
        Glide.with(this).asBitmap().load(image).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                setLoadedSticker(resource, transition);
            }

            public void setLoadedSticker(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                stickerBitmap = resource;
                stickerView.a(stickerBitmap);
                stickerView.setLooked(false);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
    /**
     * Clears stickerList only when a status 1 response arrives, right before its stickers are
     * added, so the shown grid keeps its stickers until then. All requests share one RequestQueue.
     */
    private void loadStickers(int stickerCatId) {
        // The progress bar shows until a response or error hides it; stickerCatId is appended to
        // the query string as it is.
        this.stickerProgress.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        String url = "https://greetings.example/newyear3jkt/api/app_sticker_add/?stickers_cat_id=" + stickerCatId;


        //creating a string request to send request to the url
        StringRequest hr = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            try {
                                // Expects an object with status 1 and a "result" array of objects
                                // that each have id, image and title; a missing key throws and
                                // shows the toast, while any other status only hides the progress
                                // bar.
                                if (obj.getInt("status") == 1) {
                                    stickerProgress.setVisibility(View.GONE);
                                    JSONArray inArray = obj.getJSONArray("result");
                                    stickerList.clear();
                                    for (int i = 0; i < inArray.length(); i++) {
                                        JSONObject tObj = inArray.getJSONObject(i);
                                        StickerItem item = new StickerItem();
                                        item.id = tObj.getInt("id");
                                        item.image = tObj.getString("image");
                                        item.title = tObj.getString("title");
                                        stickerList.add(item);
                                    }
                                    // A new adapter is built for each response, so the grid always
                                    // reflects the latest category loaded.
                                    stickerRecycler.setHasFixedSize(true);
                                    stickerRecycler.setLayoutManager(new GridLayoutManager(GreetingEditActivity.this, 3));
                                    StickerAdapter adapter = new StickerAdapter(GreetingEditActivity.this, stickerList);
                                    stickerRecycler.setAdapter(adapter);
                                } else {
                                    stickerProgress.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                stickerProgress.setVisibility(View.GONE);
                                Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            stickerProgress.setVisibility(View.GONE);
                            Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                stickerProgress.setVisibility(View.GONE);
            }
        });
        // Waits up to 50 seconds; retry rethrows the error, so no second attempt is made and the
        // error listener receives the failure.
        hr.setRetryPolicy(new RetryPolicy() {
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
        // The request is queued on the shared queue, and that queue's response cache is then
        // emptied.
        requestQueue.add(hr);
        requestQueue.getCache().clear();
    }
    /**
     * Clears the category list before the request, so the list starts empty for each dialog and
     * each response fills it afresh.
     */
    private void loadStickerCategories() {
        this.stickerProgress.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        String url = "https://greetings.example/newyear3jkt/api/app_stickers_categories";
        stickerCategories.clear();


        //creating a string request to send request to the url
        StringRequest hr = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject obj = new JSONObject(response);

                            try {
                                // Same response shape as the sticker list: status 1 and a "result"
                                // array of objects with id, title and image.
                                if (obj.getInt("status") == 1) {
                                    stickerProgress.setVisibility(View.GONE);
                                    JSONArray inArray = obj.getJSONArray("result");

                                    for (int i = 0; i < inArray.length(); i++) {
                                        JSONObject tObj = inArray.getJSONObject(i);
                                        CategoryItem item = new CategoryItem();
                                        item.id = tObj.getInt("id");
                                        item.title = tObj.getString("title");
                                        item.image = tObj.getString("image");
                                        stickerCategories.add(item);
                                    }
                                    categoryRecycler.setHasFixedSize(true);
                                    categoryRecycler.setLayoutManager(new LinearLayoutManager(GreetingEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    CategoryAdapter adapter = new CategoryAdapter(GreetingEditActivity.this, stickerCategories);
                                    categoryRecycler.setAdapter(adapter);
                                } else {
                                    stickerProgress.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                stickerProgress.setVisibility(View.GONE);
                                Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            stickerProgress.setVisibility(View.GONE);
                            Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stickerProgress.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();

                return params;
            }
        };
        hr.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(hr);
        requestQueue.getCache().clear();
    }
    /**
     * Runs once from onCreate with no progress bar; a network error is dropped silently, and only
     * a malformed response shows a toast.
     */
    private void loadBorders() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        String url = "https://greetings.example/newyear3jkt/api/app_borders";
        borderList.clear();


        //creating a string request to send request to the url
        StringRequest hr = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            try {
                                // A status other than 1 leaves the list empty and the strip
                                // without an adapter.
                                if (obj.getInt("status") == 1) {
                                    JSONArray inArray = obj.getJSONArray("result");
                                    for (int i = 0; i < inArray.length(); i++) {
                                        JSONObject tObj = inArray.getJSONObject(i);
                                        BorderItem item = new BorderItem();
                                        item.id = tObj.getInt("id");
                                        item.title = tObj.getString("title");
                                        item.image = tObj.getString("image");
                                        borderList.add(item);
                                    }
                                    borderRecycler.setHasFixedSize(true);
                                    borderRecycler.setLayoutManager(new LinearLayoutManager(GreetingEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                    BorderAdapter adapter = new BorderAdapter(GreetingEditActivity.this, borderList);
                                    borderRecycler.setAdapter(adapter);
                                }

                            } catch (Exception e) {
                                Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        ) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();

                return params;
            }
        };
        // Same single-attempt policy as the sticker requests: a 50-second timeout and no retry.
        hr.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(hr);
        requestQueue.getCache().clear();
    }
}

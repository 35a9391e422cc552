/*
 * Runs a photo editing screen. A photo is loaded by Glide from an image path, taken from the
 * launching intent or from the background picker's result, into photoView. photoView can be
 * dragged, pinch-scaled and rotated, and is filtered through the ImageEditor singleton. A border
 * image, stickers and rendered text images can be layered over it. Three Volley GET requests share
 * one lazily created queue and fill the border strip and the sticker dialog's category and sticker
 * lists. Tool buttons open and close the border strip and filter gallery and reset every tool
 * background to the same color. Saving captures captureFrame's drawing cache, writes the image in
 * a background task and opens FullScreenActivity; after that, back and up leave without the exit
 * confirmation.
 */
package com.gardatix.newyearphotoframes;

import common.BaseActivity;
import common.BorderItem;
import common.CategoryItem;
import common.ColorIds;
import common.ContextWrapperHelper;
import common.FilterThumbAdapter;
import common.ImageSaver;
import common.LayoutIds;
import common.StickerItem;
import common.StringIds;
import common.StyleIds;
import common.ViewIds;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ImageEditListener so the ImageEditor singleton can report back through onProcessStart
 * and onProcessEnd once applyFilter registers this activity. Implements OnTouchListener so onTouch
 * can move, scale and rotate photoView after onCreate attaches it.
 */
public class WallpaperEdit extends BaseActivity implements
        ImageEditListener, View.OnTouchListener {


    AppCompatActivity activity;
    Global appState;
    boolean isPaused;
    Context appContext;
    /**
     * Angle in degrees of the line between the two pointers on the latest two-finger move; onTouch
     * rotates by its difference from startAngle.
     */
    float currentAngle = 0;
    private AdView adView;
    LinearLayout adContainer;

    SharedPreferences adPrefs;

    private ProgressBar photoProgress;

    private int selectedPosition;

    /**
     * Holds the last sticker bitmap Glide delivered in loadStickerImage; each new pick replaces
     * it.
     */
    Bitmap stickerBitmap;
    /**
     * Text image bytes read from Global in onResume and decoded by applyImageBytes.
     */
    byte[] pendingImageBytes;

    /**
     * Set by createSaveDirectory during onCreate.
     */
    File saveDirectory;
    /**
     * initPhotoView looks this up with the same view id that photoView uses, so both fields refer
     * to the same ImageView.
     */
    ImageView photoImage;

    /**
     * Survives recreation through onSaveInstanceState and onRestoreInstanceState as its string
     * form under "cameraImageUri".
     */
    Uri cameraImageUri;
    int startPosition;
    /**
     * Path or URI string that loadPhoto hands to Glide. It starts as the launching intent's
     * "image" extra and is replaced by the "image" extra of a background picker result.
     */
    private String imagePath;

    boolean isPremium;

    TextView titleText;

    private RelativeLayout layoutRelative;

    private StickerView stickerView;

    Gallery filterGallery;
    /**
     * Requested on releases before API 33 (TIRAMISU), where broad storage read and write
     * permissions apply.
     */
    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Requested from API 33 on, where read access to images is granted through READ_MEDIA_IMAGES.
     */
    String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};


    /**
     * Last bitmap decoded from text bytes by applyImageBytes.
     */
    Bitmap decodedBitmap;


    ImageView zoomOutImage, zoomInImage, rotateImage, flipImage, brightnessImage,
            contrastImage;

    RecyclerView borderRecycler;
    private ImageView clearButton;

    private LinearLayout layoutStickers;

    private RecyclerView categoryRecycler;
    private RecyclerView stickerRecycler;
    /**
     * The three raw lists are filled only by the network callbacks. Each adapter casts every
     * element to CategoryItem, StickerItem or BorderItem, so no other type may be added. The
     * adapter is given the same list instance, so clearing a list also empties what its current
     * adapter shows.
     */
    private ArrayList categoryItems = new ArrayList();
    private ArrayList stickerItems = new ArrayList();
    private ArrayList borderItems = new ArrayList();
    /**
     * A new dialog is created on each showStickerDialog call. A sticker tap dismisses whichever
     * dialog this field holds at the moment of the tap.
     */
    private Dialog stickerDialog;
    /**
     * Created by whichever of loadStickers, loadStickerCategories or loadBorders runs first, then
     * shared by all three; stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Points at the progress bar of the most recent sticker dialog. Network callbacks read this
     * field when they run, not when their request was made.
     */
    private ProgressBar dialogProgress;
    /**
     * Request code for the background picker; onActivityResult acts only on results that carry it.
     */
    private int wallpaperRequestCode = 111;

    private LinearLayout layoutBackground;
    private LinearLayout layoutFrames;
    private LinearLayout layoutSave;
    private LinearLayout layoutFilters;
    private LinearLayout layoutText;

    private ImageEditor imageEditor;

    /**
     * cameraFolder and savedImagePath are written on the save task's background thread and read in
     * onPostExecute on the main thread. A null savedImagePath there means the save failed.
     */
    String cameraFolder;
    String savedImagePath;

    /**
     * Wraps the incoming base context with ContextWrapperHelper before the activity attaches to
     * it, so later resource and string lookups go through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns here and leaves the
        // current photo untouched, so the second result check below is always true once reached.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only results from WallpaperActivity, which the background tool starts, are handled. The
        // progress bar stays visible until loadPhoto's Glide callback hides it after the returned
        // image loads.
        if (requestCode == wallpaperRequestCode &&
                resultCode == RESULT_OK) {
            photoProgress.setVisibility(View.VISIBLE);
            this.imagePath = data.getStringExtra("image");
            this.loadPhoto();

        }
    }

    @Override
    public void onBackPressed() {
        // With the border strip or filter gallery open, back only closes both panels and resets
        // the tool colors. The activity is left only when neither panel is visible.
        if (borderRecycler.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
            filterGallery.setVisibility(View.GONE);
            borderRecycler.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);

            layoutFrames.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
            layoutSave.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
            layoutText.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
            layoutStickers.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
            layoutFilters.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
            layoutBackground.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
        } else {

            // After a successful save, back finishes at once without asking.
            if (isSaved) {
                exitMode = modeExit;

                exitIfRequested();
                return;
            }
            // photoView is found in onCreate, so it is null here only if the layout has no view
            // with that id.
            if (photoView == null) {
                Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
                return;
            }

            showExitDialog();

        }
    }

    /**
     * Order matters here: setContentView comes before every findViewById, photoView is assigned
     * before loadPhoto's callback can use it, and filterGallery is assigned after the tool
     * listeners that use it, which only run on taps after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(LayoutIds.activityWallpaperEdit);
        // Pads the root layout by the system bar insets through applyWindowInsets, so content
        // stays clear of the status and navigation bars.
        ViewCompat
                .setOnApplyWindowInsetsListener(
                        findViewById(ViewIds.mainLayout), WallpaperEdit::applyWindowInsets);

        adContainer = (LinearLayout) findViewById(ViewIds.adContainer);
        // The banner view is built in code and added to adContainer before setupAds gives it a
        // size and starts loading.
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.bannerAdUnitId));
        adContainer.addView(adView);
        setupAds();


        adPrefs = getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
        isPaused = false;

        activity = this;
        createSaveDirectory();
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up button follows the same rule as back with no panel open: it finishes after a
        // save, shows a toast if photoView is missing, and otherwise asks through showExitDialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSaved) {
                    exitMode = modeExit;
                    exitIfRequested();
                    return;
                }
                if (photoView == null) {
                    Toast.makeText(WallpaperEdit.this, "Failed to load image!", Toast.LENGTH_LONG).show();
                    return;
                }

                showExitDialog();
            }
        });

        ((ImageView) findViewById(ViewIds.homeButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The home button finishes at once, whatever the save state, by passing modeExit
                // to exitIfRequested.
                exitMode = modeExit;
                exitIfRequested();
            }
        });


        photoProgress = findViewById(ViewIds.photoProgress);
        titleText = findViewById(ViewIds.titleText);

        // "position" defaults to 0 when the launching intent lacks it.
        startPosition = getIntent().getIntExtra("position", 0);
        imagePath = getIntent().getStringExtra("image");


        appContext = getApplicationContext();

        // The application object is cast to Global. Global supplies the premium flag, the text
        // hand-off bytes and cancel flag, and native ad loading for the exit dialog.
        appState = (Global) getApplication();
        isPremium = appState.isPremium();
        initPhotoView();

        // Holds the layers that saveImage captures through captureView.
        captureFrame = (FrameLayout) findViewById(ViewIds.captureFrame);


        photoView = findViewById(ViewIds.photoImage);
        borderImage = findViewById(ViewIds.borderImage);
        stickerView = (StickerView) findViewById(ViewIds.stickerView);

        zoomInImage = findViewById(ViewIds.zoomInButton);
        zoomOutImage = findViewById(ViewIds.zoomOutButton);
        rotateImage = findViewById(ViewIds.rotateButton);
        flipImage = findViewById(ViewIds.flipButton);
        brightnessImage = findViewById(ViewIds.brightnessButton);
        contrastImage = findViewById(ViewIds.contrastButton);
        layoutFilters = findViewById(ViewIds.layoutFilters);
        layoutText = findViewById(ViewIds.layoutText);
        layoutFrames = findViewById(ViewIds.layoutFrames);
        layoutStickers = findViewById(ViewIds.layoutStickers);
        layoutBackground = findViewById(ViewIds.layoutBackground);
        layoutSave = findViewById(ViewIds.layoutSave);
        clearButton = findViewById(ViewIds.clearButton);
        borderRecycler = findViewById(ViewIds.borderRecycler);
        layoutRelative = findViewById(ViewIds.layoutRelative);
        // Loads asynchronously. The Glide callback later calls selectImage, which uses photoView
        // and the editor, so photoView must already be assigned by this point.
        loadPhoto();


        // Save resets every tool color and closes whichever panel is open, so neither appears in
        // the captured frame, and then starts saveImage.
        layoutSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                layoutBackground.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutFrames.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutFilters.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutStickers.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutText.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutSave.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));

                if (borderRecycler.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.GONE);
                    borderRecycler.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);

                }
                saveImage();
            }
        });


        // setImageResource(0) empties the border image and leaves the photo and stickers in place.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                borderImage.setImageResource(0);
            }
        });


        // The background tool closes both panels and locks the sticker view with setLooked(true)
        // before opening the picker.
        layoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutBackground.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutFrames.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutFilters.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutStickers.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutText.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutSave.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                filterGallery.setVisibility(View.GONE);
                borderRecycler.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                // Cleared so that the resume after the picker does not try to add a text sticker.
                returningFromEdit = false;
                stickerView.setLooked(true);

                Intent intent = new Intent(WallpaperEdit.this, WallpaperActivity.class);
                intent.putExtra("key", "1");
                // The chosen image comes back through onActivityResult, matched by
                // wallpaperRequestCode.
                startActivityForResult(intent, wallpaperRequestCode);


            }
        });

        // Asks for whichever permission set fits the running release, and only if any permission
        // in it is not granted yet. The answer arrives in onRequestPermissionsResult under
        // permissionRequestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
            }

        } else {
            if (!hasPermissions(this, storagePermissions)) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
            }
        }

        // Toggles the border strip; the filter gallery is always closed first, so at most one
        // panel shows.
        layoutFrames.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterGallery.setVisibility(View.GONE);
                returningFromEdit = false;


                if (borderRecycler.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                    // INVISIBLE keeps the strip's layout space, unlike GONE. Because
                    // getVisibility() no longer equals VISIBLE, the next tap shows it again.
                    borderRecycler.setVisibility(View.INVISIBLE);
                    layoutFrames.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutSave.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutText.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutFilters.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutStickers.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                } else {
                    borderRecycler.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                    layoutFrames.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutFilters.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutStickers.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutText.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutSave.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));

                }

                stickerView.p();

            }
        });


        // Toggles the filter gallery and always closes the border strip; the sticker view is
        // locked with setLooked(true) while filtering.
        layoutFilters.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                borderRecycler.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                stickerView.setLooked(true);

                filterSelected = true;
                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.INVISIBLE);
                    layoutBackground.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutFrames.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutSave.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutText.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutStickers.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutFilters.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                } else {
                    layoutFrames.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutStickers.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutFilters.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutText.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutBackground.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                    layoutSave.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));

                    filterGallery.setVisibility(View.VISIBLE);
                    // Opening the gallery hands the loaded photo back to ImageEditor through
                    // selectImage. Filters then start from the unfiltered original, and photoView
                    // shows that original again.
                    selectImage(currentBitmap);

                }
                stickerView.p();
            }
        });


        // Unlocks the sticker view with setLooked(false), closes both panels and opens the sticker
        // dialog, which starts the category request.
        layoutStickers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                stickerView.setLooked(false);
                filterGallery.setVisibility(View.GONE);
                borderRecycler.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                layoutFrames.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutStickers.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutFilters.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutText.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutSave.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutBackground.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));

                showStickerDialog();
            }
        });


        layoutText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting this flag before starting TextActivity lets onResume pick up the
                // rendered text from Global when the user returns. No activity result is used.
                returningFromEdit = true;

                filterGallery.setVisibility(View.GONE);
                borderRecycler.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                stickerView.setLooked(false);

                Intent myIntent = new Intent(WallpaperEdit.this, TextActivity.class);
                startActivity(myIntent);
                layoutFrames.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutStickers.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutFilters.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutText.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutBackground.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
                layoutSave.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
            }
        });


        // The sticker view starts locked with setLooked(true); the sticker and text tools unlock
        // it.
        stickerView.setLooked(true);

        // Screen size in pixels from the default display's metrics.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        filterGallery = (Gallery) findViewById(ViewIds.filterGallery);
        // Gallery positions map one to one onto FilterCatalog.filters through
        // filterItemClickListener and applyFilter.
        filterGallery.setAdapter(new FilterThumbAdapter(this));
        filterGallery.setOnItemClickListener(this.filterItemClickListener);
        filterGallery.setVisibility(View.GONE);

        selectedPosition = 0;
        // Measures captureFrame with UNSPECIFIED specs, which lets it take its content's own size,
        // and lays it out at that size so a drawing cache can be built during onCreate.
        // captureView reads that cache when saving.
        captureFrame.setDrawingCacheEnabled(true);
        captureFrame.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        captureFrame.layout(0, 0, captureFrame.getMeasuredWidth(), captureFrame.getMeasuredHeight());
        captureFrame.buildDrawingCache(true);

        // Only photoView gets the drag, pinch and rotate gesture; borderImage and the sticker view
        // are not attached here.
        this.photoView.setOnTouchListener(this);
        // Fetches the border list at start so the strip already has items when the frames tool is
        // first tapped.
        loadBorders();


    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue's dispatchers before the activity is torn down. The queue is null
        // if no request was ever made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        adView.destroy();
        super.onDestroy();
        isPaused = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Only code 101, the value of permissionRequestCode, is handled, and only the first grant
        // result is checked. For example, on an older release storage read granted and camera
        // denied shows no dialog, because index 0 is READ_EXTERNAL_STORAGE.
        switch (requestCode) {

            case 101:

                if (!(grantResults.length > 0)
                        || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {

                    // This dialog cannot be dismissed by back or an outside tap. The positive
                    // button opens this app's details page in system settings, and the negative
                    // button only closes the dialog.
                    AlertDialog goSetting = new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(StringIds.permissionTitle))
                            .setMessage(getResources().getString(StringIds.permissionMessage))
                            .setPositiveButton(getResources().getString(StringIds.permissionSettings),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(getResources().getString(StringIds.permissionCancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setCancelable(false)
                            .create();
                    goSetting.show();

                }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        if (bundle.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(bundle.getString("cameraImageUri"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        // Coming back from the text screen: add the rendered text as a sticker
        if (returningFromEdit) {
            // When the cancel flag is set, this resume only clears it and leaves returningFromEdit
            // true. The text image is then picked up on the next resume.
            if (appState.isTextCanceled()) {
                appState.setTextCanceled(false);
            } else {
                // Unlocks the sticker view so the incoming text image can be added.
                stickerView.setLooked(false);
                pendingImageBytes = appState.getTextBytes();

                // Null bytes add nothing, but the flag below is still cleared, so no text is added
                // on later resumes.
                if (pendingImageBytes != null) {
                    applyImageBytes(pendingImageBytes);
                }
                returningFromEdit = false;
            }
        }
        // Every resume resets all six tool backgrounds to the same color.
        layoutFrames.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
        layoutSave.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
        layoutText.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
        layoutStickers.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
        layoutFilters.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));
        layoutBackground.setBackgroundColor(getResources().getColor(ColorIds.toolBackground));

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (cameraImageUri != null) {
            bundle.putString("cameraImageUri", cameraImageUri.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }

    /**
     * Glide decodes the full sticker image as a bitmap and delivers it on the main thread. The
     * bitmap is handed to the sticker view, which is then unlocked. onLoadCleared does nothing, so
     * stickerBitmap keeps its reference.
     */
    private void loadStickerImage(String image) {


        Glide.with(this)
                .asBitmap()
                .load(image)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        stickerBitmap = bitmap;
                        stickerView.a(stickerBitmap);

                        stickerView.setLooked(false);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Fetches the stickers of one category. A status of 1 rebuilds stickerItems and installs a new
     * three-column grid adapter. Any other status only hides the progress bar. JSON errors hide it
     * and show a toast, and network errors hide it silently.
     */
    private void loadStickers(int cat_id) {
        dialogProgress.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // cat_id is appended as a decimal query value; for example, category 7 ends the URL with
        // "stickers_cat_id=7".
        String url = "http://frames-api.example/newyear/api/app_sticker_add/?stickers_cat_id=" + cat_id;

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            try {
                                // getInt throws a JSONException if "status" is missing or not
                                // numeric; the inner catch handles it with the toast.
                                if (jsonObject.getInt("status") == 1) {
                                    dialogProgress.setVisibility(View.GONE);
                                    JSONArray inArray = jsonObject.getJSONArray("result");


                                    // The list is cleared only after a status of 1 arrives, so a
                                    // failed request leaves the previous category's stickers
                                    // showing.
                                    stickerItems.clear();
                                    for (int it = 0; it < inArray.length(); ++it) {
                                        JSONObject object = inArray.getJSONObject(it);

                                        StickerItem item = new StickerItem();
                                        item.id = object.getInt("id");
                                        item.image = object.getString("image");

                                        item.title = object.getString("title");
                                        stickerItems.add(item);
                                    }

                                    stickerRecycler.setHasFixedSize(true);
                                    stickerRecycler.setLayoutManager(new GridLayoutManager(WallpaperEdit.this, 3));
                                    StickerAdapter stickerAdapter = new StickerAdapter(WallpaperEdit.this, stickerItems);
                                    stickerRecycler.setAdapter(stickerAdapter);
                                } else {
                                    dialogProgress.setVisibility(View.GONE);

                                }
                            } catch (Exception innerException) {
                                dialogProgress.setVisibility(View.GONE);
                                Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                innerException.printStackTrace();
                            }
                        } catch (Exception parseException) {
                            dialogProgress.setVisibility(View.GONE);
                            Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            parseException.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogProgress.setVisibility(View.GONE);

            }
        });
        // Allows 50000 ms per attempt. retry rethrows the error, so Volley delivers it to the
        // error listener after the first failure without another attempt; the reported retry count
        // of 10 does not cause retries.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();


    }


    /**
     * Shows sticker thumbnails in the dialog's grid. A tap loads the full image onto the sticker
     * view and closes the dialog.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {


        Context context;
        private ArrayList items;

        public StickerAdapter(Context context, ArrayList items) {

            this.items = items;
            this.context = context;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {

            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.stickerItem, parent, false);

            StickerViewHolder viewHolder = new StickerViewHolder(itemView);
            return viewHolder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final StickerViewHolder holder, int pos) {

            // The list is raw, so each element is cast to StickerItem here.
            final StickerItem stickerItem = (StickerItem) items.get(pos);

            Glide.with(context).load(stickerItem.image).into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loadStickerImage is asynchronous, so the dialog closes before the sticker
                    // bitmap arrives.
                    loadStickerImage(stickerItem.image);
                    stickerDialog.dismiss();
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;

            public StickerViewHolder(View itemView) {
                super(itemView);

                this.imageView = itemView.findViewById(ViewIds.itemImage);
            }
        }

    }


    /**
     * Builds a fresh full-screen dialog on every call and sizes its window to match the parent in
     * both directions.
     */
    private void showStickerDialog() {
        stickerDialog = new Dialog(this, StyleIds.fullScreenDialog);

        stickerDialog.setContentView(LayoutIds.stickerDialog);


        WindowManager.LayoutParams lp = stickerDialog.getWindow().getAttributes();

        stickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        stickerDialog.getWindow().setAttributes(lp);

        ImageView backButton = stickerDialog.findViewById(ViewIds.backButton);

        // The recycler and progress fields are assigned before loadStickerCategories because its
        // callbacks, and the loadStickers calls they trigger, read these fields.
        categoryRecycler = (RecyclerView) stickerDialog.findViewById(ViewIds.categoryRecycler);
        stickerRecycler = (RecyclerView) stickerDialog.findViewById(ViewIds.stickerRecycler);
        dialogProgress = stickerDialog.findViewById(ViewIds.dialogProgress);


        loadStickerCategories();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });


        stickerDialog.show();
    }


    /**
     * Shows the categories in a horizontal list with one selected row. selectedIndex starts at 0,
     * so the first category's stickers load as soon as its row is first bound.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        int selectedIndex = 0;
        Context context;
        private ArrayList items;

        public CategoryAdapter(Context context, ArrayList items) {

            this.items = items;
            this.context = context;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.categoryItem, parent, false);

            CategoryViewHolder viewHolder = new CategoryViewHolder(itemView);
            return viewHolder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final CategoryViewHolder holder, final int pos) {


            final CategoryItem categoryItem = (CategoryItem) items.get(pos);


            Glide.with(context).load(categoryItem.image).into(holder.imageView);
            holder.titleText.setText(categoryItem.title);

            // The selected category loads its stickers when bound
            if (selectedIndex == pos) {
                // This runs on every bind of the selected row. The notifyDataSetChanged after a
                // tap, or recycling the selected row back into view, issues a fresh sticker
                // request each time.
                loadStickers(categoryItem.id);
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);
            }


            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is the position captured at bind time. For example, tapping the third
                    // row sets selectedIndex to 2, and rebinding all rows moves the indicator
                    // there and requests that category's stickers.
                    selectedIndex = pos;
                    notifyDataSetChanged();
                }
            });


        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView titleText;
            private LinearLayout itemLayout;
            private View selectedIndicator;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                this.imageView = itemView.findViewById(ViewIds.itemImage);
                this.titleText = itemView.findViewById(ViewIds.textTitle);
                this.itemLayout = itemView.findViewById(ViewIds.itemLayout);
                this.selectedIndicator = itemView.findViewById(ViewIds.selectedIndicator);
            }
        }

    }

    /**
     * Fetches the sticker categories when the dialog opens. A status of 1 rebuilds categoryItems
     * and installs a new CategoryAdapter, whose first bind requests the first category's stickers.
     * Failures are handled as in loadStickers.
     */
    private void loadStickerCategories() {
        dialogProgress.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        String url = "http://frames-api.example/newyear/api/app_stickers_categories";

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            try {
                                if (jsonObject.getInt("status") == 1) {
                                    dialogProgress.setVisibility(View.GONE);
                                    JSONArray inArray = jsonObject.getJSONArray("result");


                                    categoryItems.clear();
                                    for (int it = 0; it < inArray.length(); ++it) {
                                        JSONObject object = inArray.getJSONObject(it);

                                        CategoryItem item = new CategoryItem();
                                        item.id = object.getInt("id");
                                        item.title = object.getString("title");
                                        item.image = object.getString("image");


                                        categoryItems.add(item);
                                    }
                                    categoryRecycler.setHasFixedSize(true);
                                    categoryRecycler.setLayoutManager(new LinearLayoutManager(WallpaperEdit.this, RecyclerView.HORIZONTAL, false));
                                    CategoryAdapter categoryAdapter = new CategoryAdapter(WallpaperEdit.this, categoryItems);
                                    categoryRecycler.setAdapter(categoryAdapter);
                                } else {
                                    dialogProgress.setVisibility(View.GONE);

                                }
                            } catch (Exception innerException) {
                                dialogProgress.setVisibility(View.GONE);
                                Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                innerException.printStackTrace();
                            }
                        } catch (Exception parseException) {
                            dialogProgress.setVisibility(View.GONE);
                            Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            parseException.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogProgress.setVisibility(View.GONE);

            }
        }) {
            // A form content-type header is added to the GET, and getParams returns an empty map.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();


    }

    /**
     * Returns true when context or permissions is null, or when no permissions are passed.
     * Otherwise it returns false at the first one not granted. For example, camera granted and
     * READ_MEDIA_IMAGES denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Called by ImageEditor and by restoreState when a filter run is still in progress; nothing is
     * shown for it here.
     */
    @Override
    public void onProcessStart() {

    }

    /**
     * borderImage receives the picked border images, and photoView is the touch target and shows
     * the filter results.
     */
    ImageView borderImage;
    ImageView photoView;
    int alpha = 0xFF;

    /**
     * Fetches the border list with no progress UI. The list is cleared before the request is sent.
     * A status other than 1 leaves the strip empty with no adapter, and network errors are ignored
     * silently.
     */
    private void loadBorders() {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        String url = "http://frames-api.example/newyear/api/app_borders";

        borderItems.clear();

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            try {
                                if (jsonObject.getInt("status") == 1) {
                                    JSONArray inArray = jsonObject.getJSONArray("result");


                                    for (int it = 0; it < inArray.length(); ++it) {
                                        JSONObject object = inArray.getJSONObject(it);

                                        BorderItem item = new BorderItem();
                                        item.id = object.getInt("id");
                                        item.title = object.getString("title");
                                        item.image = object.getString("image");


                                        borderItems.add(item);
                                    }
                                    // Each successful response installs a new horizontal adapter
                                    // over the refilled borderItems.
                                    borderRecycler.setHasFixedSize(true);
                                    borderRecycler.setLayoutManager(new LinearLayoutManager(WallpaperEdit.this, RecyclerView.HORIZONTAL, false));
                                    BorderAdapter borderAdapter = new BorderAdapter(WallpaperEdit.this, borderItems);
                                    borderRecycler.setAdapter(borderAdapter);
                                }
                            } catch (Exception innerException) {
                                Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                innerException.printStackTrace();
                            }
                        } catch (Exception parseException) {
                            Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            parseException.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();


    }


    /**
     * Shows border thumbnails in the strip. A tap loads the full border image into borderImage
     * with Glide, replacing any earlier border.
     */
    public class BorderAdapter extends RecyclerView.Adapter<BorderAdapter.BorderViewHolder> {


        Context context;
        private ArrayList items;

        public BorderAdapter(Context context, ArrayList items) {

            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public BorderAdapter.BorderViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {

            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.borderItem, parent, false);

            BorderViewHolder viewHolder = new BorderViewHolder(itemView);
            return viewHolder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final BorderViewHolder holder, int position) {

            final BorderItem borderItem = (BorderItem) items.get(position);

            Glide.with(context).load(borderItem.image).into(holder.imageView);


            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Glide.with(WallpaperEdit.this).load(borderItem.image).into(borderImage);
                }
            });


        }

        public class BorderViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;

            public BorderViewHolder(View itemView) {
                super(itemView);

                this.imageView = itemView.findViewById(ViewIds.borderThumb);
            }
        }

    }


    /**
     * Maps a gallery position to its BorderPhoto and starts the shared editor on it. The result
     * comes back through onProcessEnd.
     */
    private void applyFilter(final int position) {
        BorderPhoto borderPhoto = getBorderPhoto(position);

        // The listener is registered before applyFilter so the editor reports back to this
        // activity.
        ImageEditor.getInstance().setListener(this);
        ImageEditor.getInstance().applyFilter(borderPhoto);
    }


    private BorderPhoto getBorderPhoto(int index) {
        // Unchecked cast. Every entry in FilterCatalog.filters must be a BorderPhoto, or a
        // ClassCastException is thrown here.
        return (BorderPhoto) FilterCatalog.filters.get(index);
    }


    /**
     * The frame is captured on the main thread in onPreExecute, after the progress dialog is shown;
     * the file write runs in doInBackground. The dialog is dismissed in onPostExecute.
     */
    private void saveImage() {

        // This runs before the task is created, so its effect on the sticker view is in place
        // before onPreExecute captures the frame.
        stickerView.p();

        class SaveImage extends AsyncTask<Void, Void, Void> {
            /**
             * The dialog and the captured bitmap are fields so that all three task stages can
             * reach them.
             */
            ProgressDialog progressDialog = null;
            Bitmap captured;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(WallpaperEdit.this, getResources().getString(StringIds.progressTitle), getResources().getString(StringIds.progressMessage));
                try {
                    captured = captureView(captureFrame);
                } catch (Exception captureException) {
                    // Left null: the save in doInBackground then fails and takes its catch.
                    captureException.printStackTrace();
                }
            }


            /**
             * The file name is "camerafile" followed by the yyyyMMdd_HHmmss stamp, which is eight
             * date digits, an underscore and six time digits, so 25 characters in all. ImageSaver
             * writes the captured bitmap under that name and returns the stored path.
             */
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    cameraFolder = getString(StringIds.folderName);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String timeStampString = simpleDateFormat.format(new Date());
                    String fname = "camerafile" + timeStampString;
                    String cameraFolder = WallpaperEdit.this.cameraFolder;
                    if (cameraFolder != null && cameraFolder.isEmpty())
                        savedImagePath = ImageSaver.saveBitmap(WallpaperEdit.this, captured, fname, "New Year Wallpapers");
                    else
                        savedImagePath = ImageSaver.saveBitmap(WallpaperEdit.this, captured, fname, "New Year Wallpapers");


                } catch (Exception localException) {
                    localException.printStackTrace();
                    // No stale path from an earlier save is reused.
                    savedImagePath = null;
                    finish();
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (savedImagePath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Marking the image saved makes back and up finish without the exit dialog.
                isSaved = Boolean.TRUE;
                progressDialog.dismiss();
                Toast.makeText(WallpaperEdit.this, getResources().getString(StringIds.savedMessage), Toast.LENGTH_SHORT).show();
                // Opens the saved image in FullScreenActivity with extras "image" as the stored
                // path, "key" as the string "1" and "value" as the int 1.
                Intent i = new Intent(WallpaperEdit.this, FullScreenActivity.class);
                i.putExtra("image", savedImagePath);
                i.putExtra("key", "1");
                i.putExtra("value", 1);
                startActivity(i);

            }


        }
        SaveImage st = new SaveImage();
        st.execute();
    }


    /**
     * Sizes the banner as an anchored adaptive banner for the current orientation and starts
     * loading it. The failure listener only passes through to the base class.
     */
    private void setupAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getDisplayAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                    }
                });

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp. For example, 1080 px at density 2.75 gives
     * 392.7, which the cast truncates to 392.
     */
    private AdSize getDisplayAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Pads the view by the system bar insets on all four sides and returns the insets unchanged.
     */
    private static WindowInsetsCompat applyWindowInsets(
            View view, WindowInsetsCompat windowInsets) {
        Insets sysBarInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(
                sysBarInset.left, sysBarInset.top, sysBarInset.right, sysBarInset.bottom);
        return windowInsets;
    }

    /**
     * Builds the save folder path under the shared Pictures directory and creates any missing
     * folders. The boolean result of mkdirs is ignored, so a failure raises nothing here.
     */
    public void createSaveDirectory() {

        // The app's folder under the shared Pictures folder.
        saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "New Year Photo Frames" + File.separator + "New Year Wallpapers");

        saveDirectory.mkdirs();

    }


    private void initPhotoView() {
        photoImage = findViewById(ViewIds.photoImage);
    }


    /**
     * The editor field must be set before restoreImage, because restoreImage and restoreState read
     * it. The final setImageBitmap shows the passed bitmap whatever restoreImage displayed first.
     */
    public void selectImage(Bitmap bitmap) {

        ImageEditor.getInstance().setFirstBitmap(bitmap);

        imageEditor = ImageEditor.getInstance();

        restoreImage();
        photoView.setImageBitmap(bitmap);
        photoView.invalidate();
    }

    private void restoreImage() {
        // Null on a fresh start and after a rotation, whose framework state is not read here.
        // Otherwise the object this activity retained itself is expected to be a Bundle.
        Object object = getLastCustomNonConfigurationInstance();
        if (object == null) {
            photoView.setImageBitmap(imageEditor.getFirstBitmap());
        } else {
            restoreState(object);
        }
    }


    /**
     * Shows the thumbnail result in photoView; the full-size bitmap is not displayed here.
     */
    @Override
    public void onProcessEnd(Bitmap thumb, Bitmap full) {
        photoView.setImageBitmap(thumb);
        photoView.invalidate();
    }

    /**
     * On success this stores the bitmap in currentBitmap, which the filter tool reuses, hides the
     * progress bar and hands the bitmap to the editor through selectImage. No failure callback is
     * overridden, so the progress bar stays visible if loading fails.
     */
    private void loadPhoto() {
        Glide.with(this)
                .asBitmap()
                .load(imagePath)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        currentBitmap = bitmap;
                        photoView.setImageBitmap(bitmap);

                        photoProgress.setVisibility(View.GONE);
                        selectImage(currentBitmap);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }


    /**
     * Set to true on every filter tool tap, whether the gallery is opening or closing.
     */
    Boolean filterSelected = false;


    /**
     * Pivot for pinch scaling, halfway between the two pointers when the second finger goes down.
     */
    PointF midPoint = new PointF();

    /**
     * Registered on filterGallery in onCreate.
     */
    private AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The gallery position is used directly as an index into FilterCatalog.filters.
            // That list must be in the same order as the thumbnails and at least as long.
            applyFilter(position);
        }
    };

    /**
     * imageMatrix is the transform photoView shows, and savedMatrix is its snapshot at the start
     * of a gesture. Each move rebuilds imageMatrix from the snapshot, so offsets, scale and angle
     * are measured from the gesture's start, not from the previous event.
     */
    Matrix imageMatrix = new Matrix();
    private int screenHeight;
    private int screenWidth;
    Matrix savedMatrix = new Matrix();

    /**
     * First finger position at ACTION_DOWN, the origin for drag offsets.
     */
    PointF startPoint = new PointF();


    FrameLayout captureFrame;
    /**
     * Set by the text tool and cleared by the background tool or by a resume that consumes the
     * text; onResume reads it.
     */
    boolean returningFromEdit = false;

    /**
     * Becomes true only in the save task's onPostExecute after a path is returned.
     */
    Boolean isSaved = false;

    int exitMode = 0; // 2 = leave the editor


    /**
     * Builds the bitmap from the view's drawing cache, which onCreate enables for captureFrame,
     * and then draws the view onto it. saveImage's onPreExecute catches any exception thrown here.
     */
    public static Bitmap captureView(View paramView) {
        Bitmap b = Bitmap.createBitmap(paramView.getDrawingCache());
        Canvas c = new Canvas(b);
        paramView.draw(c);
        return b;
    }

    /**
     * Angle of the vector from pointer 1 to pointer 0. For example, pointers at (100,100) and
     * (0,100) give dx 100 and dy 0, which is 0 degrees, and (100,200) and (100,100) give dx 0 and
     * dy 100, which is 90 degrees. The event must have two pointers.
     */
    private float computeRotation(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Distance between the first two pointers; for example, (0,0) and (30,40) give 50.
     */
    private float computeSpacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Writes the midpoint into the given PointF; for example, (0,0) and (30,40) give (15,20).
     */
    private void computeMidPoint(PointF pointF, MotionEvent event) {
        float sumX = event.getX(0) + event.getX(1);
        float sumY = event.getY(0) + event.getY(1);
        pointF.set(sumX / 2.0F, sumY / 2.0F);
    }


    /**
     * Set when the second finger goes down and never cleared here. Only its null check is read, so
     * rotation applies from the first pinch on.
     */
    float[] touchPoints = null;
    /**
     * Angle between the two pointers when the second finger went down; rotation is measured from
     * it.
     */
    float startAngle = 0;

    /**
     * Must equal the 101 case in onRequestPermissionsResult for denials to be handled.
     */
    int permissionRequestCode = 101;

    // One finger drags the photo, two fingers scale and rotate it
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The listener is attached only to photoView, so the view is always an ImageView. The
        // MATRIX scale type makes imageMatrix the only transform drawn.
        ImageView view2 = (ImageView) view;
        view2.setScaleType(ImageView.ScaleType.MATRIX);
        // Masked action values: 0 is ACTION_DOWN, 2 is ACTION_MOVE, 5 is ACTION_POINTER_DOWN and 6
        // is ACTION_POINTER_UP.
        switch (motionEvent.getAction() & 0xFF) {
            case 0:
                savedMatrix.set(imageMatrix);
                startPoint.set(motionEvent.getX(), motionEvent.getY());
                this.touchMode = 1;
                break;
            case 2:
                // A drag translates the snapshot by the offset from startPoint. For example, a
                // down at (100,100) and a move to (130,80) shift the image by 30 right and 20 up.
                if (this.touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y);
                    break;
                } else if (this.touchMode == 2 && motionEvent.getPointerCount() == 2) {
                    float newDist = computeSpacing(motionEvent);
                    imageMatrix.set(savedMatrix);

                    // Spacings of 10 px or less skip scaling, so nearly touching fingers do not
                    // yield extreme ratios. For example, oldDist 50 and newDist 100 give a scale
                    // of 2 about midPoint.
                    if (newDist > 10.0f) {
                        float scale = newDist / oldDist;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    if (touchPoints != null) {


                        currentAngle = computeRotation(motionEvent);


                        // Rotation pivots on the view's center, not on the finger midpoint. For
                        // example, startAngle 0 and currentAngle 90 turn the image 90 degrees
                        // about the center.
                        imageMatrix.postRotate(currentAngle - startAngle,
                                ((ImageView) view).getMeasuredWidth() / 2, ((ImageView) view).getMeasuredHeight() / 2);


                        break;
                    } else {
                        break;
                    }
                }
                break;
            // Every additional finger restarts the pinch baseline: the snapshot, starting spacing,
            // midpoint and starting angle are all taken again.
            case 5:
                this.oldDist = computeSpacing(motionEvent);
                savedMatrix.set(imageMatrix);
                this.computeMidPoint(this.midPoint, motionEvent);
                this.touchMode = 2;

                touchPoints = new float[4];
                touchPoints[0] = motionEvent.getX(0);
                touchPoints[1] = motionEvent.getX(1);
                touchPoints[2] = motionEvent.getY(0);
                touchPoints[3] = motionEvent.getY(1);

                startAngle = computeRotation(motionEvent);

                break;
            // Lifting any finger during a pinch ends the gesture. The remaining finger does not
            // drag until a new ACTION_DOWN, and ACTION_UP falls through to default.
            case 6:
                this.touchMode = 0;
                break;
            default:
                break;
        }
        // The matrix is applied after every event, including ignored ones. Returning true keeps
        // the rest of the gesture's events coming to this view.
        view2.setImageMatrix(imageMatrix);
        return true;
    }


    /**
     * Pinch starting spacing. The initial 1.0F is replaced on every second-finger down, before any
     * pinch move reads it.
     */
    float oldDist = 1.0F;

    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch and rotate.
     */
    int touchMode = 0;

    /**
     * Requests a garbage collection before decoding the whole byte array. decodeByteArray returns
     * null when the bytes are not a decodable image.
     */
    private void applyImageBytes(byte[] data) {
        System.gc();
        decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        stickerView.a(decodedBitmap);
    }

    /**
     * Set by loadPhoto's Glide callback and null until the first photo load completes.
     */
    private Bitmap currentBitmap = null;

    /**
     * restoreState compares its saved "BITMAP" value with modeOne, and exitIfRequested finishes
     * only on modeExit.
     */
    final int modeOne = 1;
    final int modeExit = 2;
    final int modeThree = 3;

    /**
     * Only modeExit finishes the activity; any other exitMode is a no-op.
     */
    private void exitIfRequested() {
        if (exitMode == modeExit) {
            this.finish();
        }
    }

    /**
     * Builds the exit confirmation from a custom layout on a transparent window. It cannot be
     * dismissed by back or an outside tap. Exit dismisses it and finishes, and cancel only
     * dismisses it.
     */
    private void showExitDialog() {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.exitDialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Global loads a native ad into the dialog's ad frame before the dialog is shown.
        FrameLayout adFrame = (FrameLayout) dialogView.findViewById(ViewIds.dialogAdFrame);
        ((Global) getApplication()).loadNativeAd(this, adFrame);
        TextView titleView = (TextView) dialogView.findViewById(ViewIds.textTitle);
        TextView messageView = (TextView) dialogView.findViewById(ViewIds.textMessage);
        TextView cancelButton = (TextView) dialogView.findViewById(ViewIds.textCancel);
        TextView exitButton = (TextView) dialogView.findViewById(ViewIds.textExit);
        titleView.setText(getResources().getString(StringIds.exitTitle));
        messageView.setText(getResources().getString(StringIds.exitMessage));
        cancelButton.setText(getResources().getString(StringIds.exitCancel));
        exitButton.setText(getResources().getString(StringIds.exitConfirm));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Reads the retained Bundle. A "BITMAP" value equal to modeOne shows the editor's filtered
     * image, and any other value shows its first bitmap. Missing keys read as 0 and false, which
     * gives the first bitmap and gallery position 0. A run still in progress re-registers this
     * activity as the editor's listener.
     */
    private void restoreState(Object object) {
        Bundle bundle = (Bundle) object;
        int mode = bundle.getInt("BITMAP");
        boolean currentRunning = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        photoView.setImageBitmap(mode == modeOne
                ? imageEditor.getFirstFiltered()
                : imageEditor.getFirstBitmap());
        filterGallery.setSelection(filterPosition);
        if (currentRunning) {
            onProcessStart();
            imageEditor.setListener(this);
        }
    }

}

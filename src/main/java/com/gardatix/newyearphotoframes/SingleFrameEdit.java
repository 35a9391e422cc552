/*
 * Runs a single-photo frame editor: a frame image named by the "image" intent extra, the user's
 * photo, an optional overlay drawable and a StickerView are stacked in one layout, which saveImage
 * captures into a bitmap and writes out through ImageSaver. Photos come back through
 * onActivityResult into loadImage, which decodes a downsampled bitmap, gives it to the ImageEditor
 * singleton and shows it. Filters run through that same singleton and return via onProcessEnd.
 * onTouch pans, pinches and rotates the photo with one Matrix kept across gestures. Stickers come
 * from two server calls sharing one Volley queue, and text stickers come from TextActivity through
 * Global when the activity resumes.
 */
package com.gardatix.newyearphotoframes;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.Transition;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import common.BaseActivity;
import common.CategoryItem;
import common.ColorIds;
import common.ContextWrapperHelper;
import common.DrawableRes;
import common.FilterThumbAdapter;
import common.ImageSaver;
import common.LayoutIds;
import common.StickerItem;
import common.StringIds;
import common.StyleIds;
import common.ViewIds;

import editor.FilterCatalog;
import editor.ImageEditListener;
import editor.ImageEditor;

import model.BorderPhoto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xiaopo.flying.sticker.StickerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the ImageEditor's listener, so filtered bitmaps land in mainImage, and as the touch
 * listener of mainImage itself. Most fields are bound in onCreate; the gesture fields (matrix,
 * savedMatrix, startPoint, midPoint, oldDistance, lastEvent, the two rotations and touchMode) are
 * read and written only by onTouch.
 */
public class SingleFrameEdit extends BaseActivity implements ImageEditListener, View.OnTouchListener {
    /**
     * Static, so it outlives this activity and is shared with any other instance; each successful
     * loadImage replaces it with the newest decoded photo.
     */
    public static Bitmap loadedBitmap;
    private LinearLayout galleryButton;
    private LinearLayout filterButton;
    private int selectedFilter;
    private LinearLayout textButton;
    String appFolderName;
    private LinearLayout overlayButton;
    private LinearLayout stickerButton;
    private LinearLayout frameButton;
    Gallery filterGallery;
    private LinearLayout saveButton;
    private RelativeLayout previewLayout;
    private ImageEditor imageEditor;
    private String framePath;
    Context appContext;
    private ImageView frameImage;
    ImageView overlayImage;
    private Dialog stickerDialog;
    ImageView mainImage;
    private RecyclerView categoryList;
    FrameLayout frameLayout;
    private RecyclerView stickerList;
    private ProgressBar stickerLoading;
    private ImageView clearButton;
    Global global;
    private LinearLayout imageButton;
    /**
     * Copy of the last byte array taken from Global in onResume; the text sticker bitmap is
     * decoded from these bytes by addTextSticker.
     */
    byte[] textBytes;
    private ProgressBar frameLoading;
    File saveDir;
    private int screenHeight;
    private int screenWidth;
    /**
     * Uri of the current photo. Only the picker result and request code 2 set it, and the save and
     * filter buttons both check it before acting.
     */
    private Uri photoUri;
    String savedPath;
    /** One queue for all of the editor's sticker requests, made on first use, stopped at destroy. */
    private RequestQueue requestQueue;
    ImageView previewImage;
    private StickerView stickerView;
    Bitmap stickerBitmap;
    Bitmap textBitmap;
    /**
     * Kept in the saved instance state under "cameraImageUri"; a result with request code 1
     * reloads the photo from this value.
     */
    Uri imageUri;
    int position;
    ImageView rotateImage;
    ImageView flipImage;
    ImageView mirrorImage;
    ImageView zoomImage;
    ImageView ivDelete;
    ImageView ivReset;
    TextView title;
    RecyclerView frameList;
    SharedPreferences sharedPreferences;
    LinearLayout adContainer;
    private AdView adView;
    /**
     * Set false in onCreate and onResume, and true in onPause, onStop and onDestroy.
     */
    boolean isInBackground;
    androidx.appcompat.app.AppCompatActivity activityContext;
    /**
     * Null until a second finger goes down; from then on, moves in zoom mode also rotate. It is
     * not cleared again, so every later pinch rotates as well.
     */
    float[] lastEvent = null;
    /**
     * Angle of the finger pair at the second finger's down event; currentRotation holds the angle
     * at the latest move, and their difference is the rotation applied.
     */
    float startRotation = 0.0f;
    float currentRotation = 0.0f;
    private ArrayList categoryItems = new ArrayList<>();
    ArrayList stickerItems = new ArrayList<>();
    /**
     * Becomes TRUE the first time the filter button is pressed and stays so.
     */
    Boolean filterShown;
    /**
     * Pinch centre, taken when the second finger goes down; scaling is applied around this point.
     */
    PointF midPoint;
    /**
     * Live image matrix of mainImage. savedMatrix is a snapshot taken at each down event, and
     * every move rebuilds this matrix from that snapshot, so changes do not compound from one
     * event to the next.
     */
    Matrix matrix;
    Matrix savedMatrix;
    /**
     * Position of the first finger at ACTION_DOWN; the drag offset is measured from this point.
     */
    PointF startPoint;
    /**
     * True between a press of the text button and the next resume that is not a cancel; it tells
     * onResume that a text bitmap may be waiting in Global.
     */
    boolean textRequested;
    int permissionRequestCode;
    String[] permissionsLegacy;
    String[] permissionsApi33;
    int maxAlpha;
    /**
     * onTouch sets 1 while dragging, 2 while pinching and 0 after a finger lifts; those literals
     * equal modeDrag and modeZoom.
     */
    int touchMode;
    /**
     * Finger spacing at the second finger's down event, used as the divisor for the pinch scale;
     * it starts at 1.
     */
    float oldDistance;
    final int modeDrag;
    final int modeZoom;
    final int modeRotate;
    /**
     * TRUE after a save succeeds; the back key and the toolbar arrow then finish without showing
     * the exit dialog.
     */
    Boolean isSaved;
    /**
     * Set to 2 on leaving; finishIfExitRequested closes the activity only at that value.
     */
    int exitState;
    /**
     * Request code 111 for the frame chooser; onActivityResult matches it to load the chosen
     * frame.
     */
    private int frameRequestCode;
    /**
     * Passed to the e2.f_2 chain and refilled with the returned Uris when a result arrives with
     * request code 532.
     */
    private ArrayList selectedPhotos;
    /**
     * Built in the constructor and attached to filterGallery in onCreate; the tapped position is
     * used as the index into FilterCatalog.filters.
     */
    private AdapterView.OnItemClickListener filterClickListener;

    /**
     * Casts the entry at index in FilterCatalog.filters. The gallery position is passed straight
     * through, so the order of FilterThumbAdapter must match that list.
     */
    private BorderPhoto getFilterItem(int index) {
        return (BorderPhoto) FilterCatalog.filters.get(index);
    }

    /**
     * Fetches the stickers of one category and shows them three to a row in the sticker dialog's
     * grid. The spinner turns on at once and turns off on every outcome: status 1, any other
     * status, a parse failure (with a toast) or a Volley error. A response that arrives after the
     * dialog has closed still writes into the views held in the fields, which belong to the last
     * dialog shown.
     */
    private void loadStickersForCategory(int categoryId) {
        this.stickerLoading.setVisibility(View.VISIBLE);
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = this.requestQueue;
        // The category id is appended as the stickers_cat_id query parameter, so each id gets its
        // own request.
        String url = "http://api.example/newyear3jkt/api/app_sticker_add/?stickers_cat_id=" + categoryId;
        // The sticker list is emptied when a response arrives, just before it is refilled and
        // handed to a new StickerAdapter, so the shown adapter never loses its items unannounced
        // and two overlapping responses do not add up.
        Request request = new StringRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    try {
                        // Only status 1 refills the list; any other status hides the spinner and
                        // leaves the old items and adapter in place.
                        if (object.getInt("status") == 1) {
                            SingleFrameEdit.this.stickerLoading.setVisibility(View.GONE);
                            JSONArray jsonArray = object.getJSONArray("result");
                            SingleFrameEdit.this.stickerItems.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                StickerItem stickerItem = new StickerItem();
                                stickerItem.id = jsonObject.getInt("id");
                                stickerItem.image = jsonObject.getString("image");
                                stickerItem.title = jsonObject.getString("title");
                                SingleFrameEdit.this.stickerItems.add(stickerItem);
                            }
                            // A fresh adapter is installed on every response, and it wraps the
                            // shared stickerItems list itself rather than a copy.
                            SingleFrameEdit.this.stickerList.setHasFixedSize(true);
                            SingleFrameEdit.this.stickerList.setLayoutManager(new GridLayoutManager(SingleFrameEdit.this, 3));
                            RecyclerView.Adapter adapter = new StickerAdapter(SingleFrameEdit.this, SingleFrameEdit.this.stickerItems);
                            SingleFrameEdit.this.stickerList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            SingleFrameEdit.this.stickerLoading.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        SingleFrameEdit.this.stickerLoading.setVisibility(View.GONE);
                        Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    SingleFrameEdit.this.stickerLoading.setVisibility(View.GONE);
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SingleFrameEdit.this.stickerLoading.setVisibility(View.GONE);
            }
        });
        // The timeout is 50 seconds. retry rethrows at once, so the first failed attempt ends the
        // request and reaches the error listener.
        request.setRetryPolicy(new RetryPolicy() {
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
        });
        queue.add(request);
        // Clearing Volley's cache right after queuing drops stored responses, so a later call for
        // the same address goes back to the server.
        queue.getCache().clear();
    }

    /**
     * Loads the category strip of the sticker dialog, with the same spinner, error and retry
     * handling as loadStickersForCategory.
     */
    private void loadStickerCategories() {
        this.stickerLoading.setVisibility(View.VISIBLE);
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = this.requestQueue;
        // The category list is emptied when the response arrives, just before it is refilled, so
        // entries from an earlier dialog or an overlapping request are not duplicated.
        Request request = new StringRequest(0, "http://api.example/newyear3jkt/api/app_stickers_categories", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    try {
                        if (object.getInt("status") == 1) {
                            SingleFrameEdit.this.stickerLoading.setVisibility(View.GONE);
                            JSONArray jsonArray = object.getJSONArray("result");
                            SingleFrameEdit.this.categoryItems.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CategoryItem categoryItem = new CategoryItem();
                                categoryItem.id = jsonObject.getInt("id");
                                categoryItem.title = jsonObject.getString("title");
                                categoryItem.image = jsonObject.getString("image");
                                SingleFrameEdit.this.categoryItems.add(categoryItem);
                            }
                            SingleFrameEdit.this.categoryList.setHasFixedSize(true);
                            SingleFrameEdit.this.categoryList.setLayoutManager(new LinearLayoutManager(SingleFrameEdit.this, 0, false));
                            // Binding the first category row (selectedPosition 0) calls
                            // loadStickersForCategory, so the first category's stickers load
                            // without a tap.
                            RecyclerView.Adapter adapter = new CategoryAdapter(SingleFrameEdit.this, SingleFrameEdit.this.categoryItems);
                            SingleFrameEdit.this.categoryList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            SingleFrameEdit.this.stickerLoading.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        SingleFrameEdit.this.stickerLoading.setVisibility(View.GONE);
                        Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    SingleFrameEdit.this.stickerLoading.setVisibility(View.GONE);
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SingleFrameEdit.this.stickerLoading.setVisibility(View.GONE);
            }
        }) {
            // Sends a form Content-Type header with this request; getParams returns an empty map.
            @Override
            public Map getHeaders() {
                Map map = new HashMap<>();
                map.put("Content-Type", "application/x-www-form-urlencoded");
                return map;
            }

            @Override
            protected Map getParams() {
                return new HashMap<>();
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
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
        });
        queue.add(request);
        queue.getCache().clear();
    }

    /**
     * Returns true for a null context or a null array, and also for an empty array because the
     * loop never runs. Otherwise the first permission whose check result is non-zero makes it
     * false. For example, READ_MEDIA_IMAGES granted with CAMERA not granted gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the same view id as mainImage, so previewImage and mainImage refer to one
     * ImageView.
     */
    private void findPreviewImage() {
        this.previewImage = (ImageView) findViewById(ViewIds.photoImage);
    }

    /**
     * Called from loadImage right after the editor receives the new bitmap. loadImage then sets
     * the raw bitmap on mainImage, so whatever this method shows lasts only until that call.
     */
    private void showInitialImage() {
        // With nothing retained by this activity itself (the framework's state kept across a
        // rotation is not read), the editor's unfiltered bitmap is shown. A retained object is
        // expected to be a Bundle with BITMAP, IS_RUNNING and SELECTED_FILTER_POSITION.
        Object lastNonConfigurationInstance = getLastCustomNonConfigurationInstance();
        if (lastNonConfigurationInstance == null) {
            this.mainImage.setImageBitmap(this.imageEditor.getFirstBitmap());
        } else {
            restoreState(lastNonConfigurationInstance);
        }
    }

    /**
     * Pads the root by the system bar insets so content sits clear of the status and navigation
     * bars, and returns the insets unchanged so child views still receive them.
     */
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    /**
     * Builds an adaptive banner sized to the current screen width and starts loading it into the
     * AdView that onCreate added to adContainer; the failure callback only calls through to its
     * parent.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        this.adView.setAdSize(adSize);
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });
        this.adView.loadAd(adRequest);
    }

    /**
     * Copies the view's drawing cache into a new bitmap, then draws the view onto that copy. The
     * drawing cache must be enabled first, as onCreate does for frameLayout; with no cache,
     * createBitmap throws and the caller gets no bitmap.
     */
    public static Bitmap captureView(View view) {
        Bitmap createBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.draw(new Canvas(createBitmap));
        return createBitmap;
    }

    /**
     * Averages the first two pointers: fingers at (100, 200) and (300, 400) give (200, 300). Two
     * pointers must exist, which the ACTION_POINTER_DOWN caller guarantees.
     */
    private void setMidPoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    /**
     * Only exitState 2 finishes the activity; every caller sets that value just before calling.
     */
    private void finishIfExitRequested() {
        if (this.exitState == 2) {
            finish();
        }
    }

    /**
     * Reads a Bundle with the keys BITMAP, IS_RUNNING and SELECTED_FILTER_POSITION. A BITMAP value
     * of 1 shows the editor's filtered bitmap, and any other value shows the unfiltered one. The
     * gallery then moves to the saved filter position. If a filter was running, this activity
     * registers again as the listener so the result still reaches mainImage. The cast throws if
     * the retained object is of another type.
     */
    private void restoreState(Object obj) {
        BaseBundle bundle = (Bundle) obj;
        int bitmapState = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int selectedPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        ImageView imageView;
        Bitmap bitmap;
        if (bitmapState == 1) {
            imageView = this.mainImage;
            bitmap = this.imageEditor.getFirstFiltered();
        } else {
            imageView = this.mainImage;
            bitmap = this.imageEditor.getFirstBitmap();
        }
        imageView.setImageBitmap(bitmap);
        this.filterGallery.setSelection(selectedPosition);
        if (isRunning) {
            onProcessStart();
            this.imageEditor.setListener(this);
        }
    }

    /**
     * Angle in degrees, from atan2, of the line from pointer 1 to pointer 0. Pointer 0 at (200,
     * 100) and pointer 1 at (100, 0) give dx 100 and dy 100, so 45 degrees.
     */
    private float rotation(MotionEvent motionEvent) {
        double x = motionEvent.getX(0) - motionEvent.getX(1);
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), x));
    }

    /**
     * Works on the ImageEditor singleton, not on the imageEditor field; the result comes back
     * through onProcessEnd, which shows it in mainImage.
     */
    private void applyFilter(int index) {
        BorderPhoto item = getFilterItem(index);
        ImageEditor.getInstance().setListener(this);
        ImageEditor.getInstance().applyFilter(item);
    }

    /**
     * Saves the composed frame in three steps. onPreExecute captures frameLayout on the main
     * thread and shows a progress dialog. doInBackground writes the bitmap through ImageSaver into
     * "New Year Single Frames" and stores the returned path in savedPath. onPostExecute reports
     * the result: on success it marks the edit as saved, counts saves in "Rate_Preferences" and
     * opens either the rate dialog or FullScreenActivity with the saved path.
     */
    private void saveImage() {
        this.stickerView.p();
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog dialog = null;
            Bitmap captured;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    SingleFrameEdit edit = SingleFrameEdit.this;
                    edit.appFolderName = edit.getString(StringIds.appName);
                    // The file name is "camerafile" followed by the current time formatted as
                    // yyyyMMdd_HHmmss.
                    String fileName = "camerafile" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString();
                    String folderName = SingleFrameEdit.this.appFolderName;
                    String path;
                    if (folderName != null && folderName.isEmpty()) {
                        path = ImageSaver.saveBitmap(SingleFrameEdit.this, this.captured, fileName, "New Year Single Frames");
                    } else {
                        path = ImageSaver.saveBitmap(SingleFrameEdit.this, this.captured, fileName, "New Year Single Frames");
                    }
                    // If ImageSaver returns null, onPostExecute takes the failure branch, the same
                    // as after an exception.
                    SingleFrameEdit.this.savedPath = path;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while capturing or writing closes the editor. onPostExecute still
                    // runs afterwards and, with no savedPath, reports the failure.
                    SingleFrameEdit.this.savedPath = null;
                    SingleFrameEdit.this.finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // savedPath is a field of the activity, so this check sees the value that the
                // background step just wrote.
                if (SingleFrameEdit.this.savedPath == null) {
                    this.dialog.dismiss();
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                SingleFrameEdit.this.isSaved = Boolean.TRUE;
                this.dialog.dismiss();
                androidx.appcompat.app.AppCompatActivity activity = SingleFrameEdit.this;
                Toast.makeText(activity, activity.getResources().getString(StringIds.singleImageSaved), Toast.LENGTH_SHORT).show();
                SharedPreferences sharedPreferences = SingleFrameEdit.this.getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Counts saves across launches: the stored count goes from 0 to 1 on the first
                // save, to 2 on the second, and so on.
                edit.putInt("saved_frequency", sharedPreferences.getInt("saved_frequency", 0) + 1);
                edit.apply();

                // From the seventh save on, the count is above 6 and rate_status becomes "1",
                // which keeps the rate dialog from appearing again.
                if (sharedPreferences.getInt("saved_frequency", 0) > 6) {
                    sharedPreferences = SingleFrameEdit.this.getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit2 = sharedPreferences.edit();
                    edit2.putString("rate_status", "1");
                    edit2.apply();
                }

                // Ask for a rating on the 3rd and 6th save unless already handled
                if ((sharedPreferences.getInt("saved_frequency", 0) != 3 && sharedPreferences.getInt("saved_frequency", 0) != 6) || !sharedPreferences.getString("rate_status", "0").equals("0")) {
                    // Any other save opens FullScreenActivity with the saved path and key "1". On
                    // the 3rd save the count is 3 and rate_status is still "0", so both tests fail
                    // and the else branch shows only the rate dialog, without opening the viewer.
                    Intent intent = new Intent(SingleFrameEdit.this, FullScreenActivity.class);
                    intent.putExtra("image", SingleFrameEdit.this.savedPath);
                    intent.putExtra("key", "1");
                    SingleFrameEdit.this.startActivity(intent);
                } else {
                    SingleFrameEdit.this.showRateDialog();
                }
            }

            @Override
            protected void onPreExecute() {
                // The frame is drawn here, on the main thread that lays it out; only the writing
                // runs in the background. A failed capture leaves no bitmap, so the save fails.
                try {
                    this.captured = SingleFrameEdit.captureView(SingleFrameEdit.this.frameLayout);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                androidx.appcompat.app.AppCompatActivity activity = SingleFrameEdit.this;
                // Both branches of onPostExecute dismiss this dialog.
                this.dialog = ProgressDialog.show(activity, activity.getResources().getString(StringIds.singleSavingTitle), SingleFrameEdit.this.getResources().getString(StringIds.singleSavingMessage));
            }
        }.execute(new Void[0]);
    }

    /**
     * Confirms leaving with unsaved work. Back presses and outside taps cannot dismiss the dialog,
     * so only Cancel (which closes it) and Exit (which closes it and finishes) end it. A native ad
     * is loaded into its container through Global.
     */
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(LayoutIds.dialogSingleExit, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A colour of 0 has zero alpha, so the dialog window is transparent and only the inflated
        // layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        FrameLayout adLayout = (FrameLayout) view.findViewById(ViewIds.nativeAdContainer);
        ((Global) getApplication()).loadNativeAd(this, adLayout);
        TextView titleText = (TextView) view.findViewById(ViewIds.title);
        TextView messageText = (TextView) view.findViewById(ViewIds.messageText);
        TextView cancelText = (TextView) view.findViewById(ViewIds.cancelText);
        TextView exitText = (TextView) view.findViewById(ViewIds.exitText);
        titleText.setText(getResources().getString(StringIds.singleExitTitle));
        messageText.setText(getResources().getString(StringIds.singleExitMessage));
        cancelText.setText(getResources().getString(StringIds.cancel));
        exitText.setText(getResources().getString(StringIds.singleExit));
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SingleFrameEdit.this.finish();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only the rate button closes this dialog, since it is not cancelable. The button opens this
     * package's store page through a market: uri, and falls back to the web store page when no app
     * handles that uri.
     */
    private void showRateDialog() {
        View view = LayoutInflater.from(this).inflate(LayoutIds.dialogSingleRate, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) view.findViewById(ViewIds.rateButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String packageName = SingleFrameEdit.this.getApplicationContext().getPackageName();
                try {
                    SingleFrameEdit.this.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    SingleFrameEdit.this.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        dialog.show();
    }

    /**
     * Creates a new full-screen dialog on each call and binds categoryList, stickerList and
     * stickerLoading to its views, so those fields always point at the latest dialog. The category
     * request starts before the dialog is shown.
     */
    private void showStickerDialog() {
        (this.stickerDialog = new Dialog(this, StyleIds.fullScreenDialog)).setContentView(LayoutIds.dialogSingleStickers);
        WindowManager.LayoutParams attributes = this.stickerDialog.getWindow().getAttributes();
        this.stickerDialog.getWindow().setLayout(-1, -1);
        this.stickerDialog.getWindow().setAttributes(attributes);
        View closeButton = (ImageView) this.stickerDialog.findViewById(ViewIds.dialog_close);
        this.categoryList = (RecyclerView) this.stickerDialog.findViewById(ViewIds.categoryRecycler);
        this.stickerList = (RecyclerView) this.stickerDialog.findViewById(ViewIds.stickerRecycler);
        this.stickerLoading = (ProgressBar) this.stickerDialog.findViewById(ViewIds.stickerLoading);
        loadStickerCategories();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.stickerDialog.dismiss();
            }
        });
        this.stickerDialog.show();
    }

    /**
     * Decodes the whole byte array into textBitmap and hands that bitmap to stickerView; System.gc
     * only requests a collection.
     */
    private void addTextSticker(byte[] bytes) {
        System.gc();
        Bitmap bitmap = this.textBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        this.stickerView.a(bitmap);
    }

    /**
     * Straight-line distance between the first two pointers: (0, 0) and (30, 40) give 50.
     */
    private float spacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Loads the sticker's full image as a bitmap through Glide. When it is ready, the bitmap is
     * kept in stickerBitmap, passed to stickerView, and setLooked(false) is called. The load is
     * asynchronous, so the dialog is usually closed before the bitmap arrives.
     */
    private void loadStickerImage(String url) {
        Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable drawable) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                SingleFrameEdit edit = SingleFrameEdit.this;
                edit.stickerBitmap = resource;
                edit.stickerView.a(SingleFrameEdit.this.stickerBitmap);
                SingleFrameEdit.this.stickerView.setLooked(false);
            }
        });
    }

    /**
     * Converts the screen width from pixels to dp for the banner: 1080 px at density 2.625 gives
     * 411 dp after the int cast.
     */
    private AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (metrics.widthPixels / metrics.density));
    }

    /**
     * Fills the overlay strip with seven drawable resource ids; ResourceThumbAdapter shows each as
     * a thumbnail and puts the tapped one in overlayImage.
     */
    private void setupFrameList() {
        ArrayList list = new ArrayList<>();
        list.add(Integer.valueOf(DrawableRes.overlayRedDisc));
        list.add(Integer.valueOf(DrawableRes.overlayOrangeSquare));
        list.add(Integer.valueOf(DrawableRes.overlayYellowTriangle));
        list.add(Integer.valueOf(DrawableRes.overlayGreenDiamond));
        list.add(Integer.valueOf(DrawableRes.overlayCyanBar));
        list.add(Integer.valueOf(DrawableRes.overlayBlueRing));
        list.add(Integer.valueOf(DrawableRes.overlayPurpleOval));
        ResourceThumbAdapter adapter = new ResourceThumbAdapter(this, list);
        this.frameList.setHasFixedSize(true);
        this.frameList.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.frameList.setAdapter(adapter);
    }

    /**
     * Builds a "Single Frame" folder under a folder named after the app in the public pictures
     * directory, creating any missing parent folders.
     */
    public void createSaveDirectory() {
        String separator = File.separator;
        this.saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getResources().getString(StringIds.appName) + separator + "Single Frame");
        this.saveDir.mkdirs();
    }

    /**
     * Decodes the photo in two passes over one file descriptor: bounds first, then pixels with a
     * sample size. An image of 4000 by 3000 on a 1080 by 1920 screen has 12,000,000 pixels against
     * 2,073,600. It is wider than tall, so it gets round(4000 / 1080) = 4 and decodes to about
     * 1000 by 750. Images no larger than the screen in pixel count decode at full size.
     */
    public void loadImage(Uri uri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // Downsample images larger than the screen
            if (outWidth * outHeight > widthPixels * heightPixels) {
                options.inSampleSize = outWidth > outHeight ? Math.round((float) outWidth / widthPixels)
                        : Math.round((float) outHeight / heightPixels);
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            loadedBitmap = bitmap;
            // The editor must hold the new bitmap before showInitialImage asks it for
            // getFirstBitmap; this is also where imageEditor gets bound to the singleton.
            ImageEditor.getInstance().setFirstBitmap(bitmap);
            this.imageEditor = ImageEditor.getInstance();
            showInitialImage();
            this.mainImage.setImageBitmap(bitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the first bitmap the editor returns in mainImage and forces a redraw.
     */
    @Override
    public void onProcessEnd(Bitmap bitmap, Bitmap second) {
        this.mainImage.setImageBitmap(bitmap);
        this.mainImage.invalidate();
    }

    /**
     * Left empty; restoreState still calls it when a filter was running.
     */
    @Override
    public void onProcessStart() {
    }

    /**
     * Sets every default before onCreate runs: the permission lists for each platform level,
     * request codes 101 and 111, touch mode 0 and an oldDistance of 1. isSaved starts as the same
     * FALSE value given to filterShown.
     */
    public SingleFrameEdit() {
        Boolean notSet = this.filterShown = Boolean.FALSE;
        this.midPoint = new PointF();
        this.matrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.startPoint = new PointF();
        this.textRequested = false;
        this.permissionRequestCode = 101;
        this.permissionsLegacy = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
        this.permissionsApi33 = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"};
        this.maxAlpha = 255;
        this.touchMode = 0;
        this.oldDistance = 1.0f;
        this.modeDrag = 1;
        this.modeZoom = 2;
        this.modeRotate = 3;
        this.isSaved = notSet;
        this.exitState = 0;
        this.frameRequestCode = 111;
        this.selectedPhotos = new ArrayList<>();
        this.filterClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SingleFrameEdit.this.applyFilter(position);
            }
        };
    }

    /**
     * Every resource lookup in this activity goes through the context that
     * ContextWrapperHelper.wrap returns.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ContextWrapperHelper.wrap(context));
    }

    /**
     * Discards every result that is not RESULT_OK, so the inner resultCode checks always pass. It
     * then dispatches on the request code: frameRequestCode loads a new frame, 532 takes picked
     * photos, 1 reloads imageUri and 2 takes the returned data Uri. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == this.frameRequestCode) {
            if (resultCode == RESULT_OK) {
                this.frameLoading.setVisibility(View.VISIBLE);
                this.framePath = intent.getStringExtra("image");
                // The spinner shown above is hidden on both success and failure; returning false
                // lets Glide go on to set or clear frameImage itself.
                Glide.with(this).load(this.framePath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        SingleFrameEdit.this.frameLoading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        SingleFrameEdit.this.frameLoading.setVisibility(View.GONE);
                        return false;
                    }
                }).into(this.frameImage);
            }
        } else if (requestCode == 532) {
            if (resultCode == RESULT_OK) {
                this.selectedPhotos.clear();
                // Each returned Uri is queried for its _data column, a file path, which is turned
                // into a file Uri. Every iteration loads its photo, so with several selections the
                // last one ends up shown and stored in photoUri and imageUri.
                ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("SELECTED_PHOTOS");
                this.selectedPhotos.addAll(parcelableArrayListExtra);
                if (!this.selectedPhotos.isEmpty()) {
                    for (int i = 0; i < this.selectedPhotos.size(); i++) {
                        String[] projection = {"_data"};
                        Cursor query = getContentResolver().query((Uri) this.selectedPhotos.get(i), projection, null, null, null);
                        String string;
                        try {
                            query.moveToFirst();
                            string = query.getString(query.getColumnIndex(projection[0]));
                        } finally {
                            query.close();
                        }
                        this.photoUri = this.imageUri = Uri.fromFile(new File(string));
                        this.imageButton.setVisibility(View.GONE);
                        loadImage(this.imageUri);
                    }
                }
            }
        } else {
            Uri data;
            if (requestCode != 1) {
                if (requestCode != 2) {
                    return;
                }
                data = intent.getData();
                this.imageUri = data;
                this.photoUri = data;
            } else {
                // Clearing the view first makes the ImageView drop its current image before
                // loadImage sets the reloaded one from the same Uri.
                this.mainImage.setImageURI(null);
                data = this.imageUri;
            }
            loadImage(data);
        }
    }

    /**
     * Closes an open filter or overlay panel first. With no panel open, a saved edit finishes at
     * once, a missing mainImage gives a toast, and otherwise the exit dialog asks before leaving.
     */
    @Override
    public void onBackPressed() {
        if (this.frameList.getVisibility() == View.VISIBLE || this.filterGallery.getVisibility() == View.VISIBLE) {
            this.filterGallery.setVisibility(View.GONE);
            this.frameList.setVisibility(View.GONE);
            this.clearButton.setVisibility(View.GONE);
            this.galleryButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
            this.overlayButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
            this.saveButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
            this.textButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
            this.stickerButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
            this.filterButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
            this.frameButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
        } else if (this.isSaved) {
            this.exitState = 2;
            finishIfExitRequested();
        } else if (this.mainImage == null) {
            Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Wires up the whole editor in this order: layout and insets, save folder, toolbar,
     * permissions, banner, view lookups, the frame image from the "image" extra and every tool
     * button, then the filter gallery, the drawing cache, the first load and touch handling.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFormat(1);
        getWindow().addFlags(4096);
        setContentView(LayoutIds.activitySingleFrameEdit);
        // Every inset change reaches applyInsets, which pads the root view.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.root), (view, windowInsets) -> applyInsets(view, windowInsets));
        this.sharedPreferences = getSharedPreferences("myprefadmob", MODE_PRIVATE);

        this.isInBackground = false;
        this.activityContext = this;
        createSaveDirectory();
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SingleFrameEdit.this.isSaved) {
                    SingleFrameEdit singleFrameEdit = SingleFrameEdit.this;
                    singleFrameEdit.exitState = 2;
                    singleFrameEdit.finishIfExitRequested();
                } else {
                    SingleFrameEdit singleFrameEdit = SingleFrameEdit.this;
                    if (singleFrameEdit.mainImage == null) {
                        Toast.makeText(singleFrameEdit, "Failed to load image!", Toast.LENGTH_LONG).show();
                    } else {
                        singleFrameEdit.showExitDialog();
                    }
                }
            }
        });
        // API level 33 and above asks for READ_MEDIA_IMAGES and CAMERA, and older levels ask for
        // external storage read and write plus CAMERA. Both use request code 101, which
        // onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!hasPermissions(this, this.permissionsApi33)) {
                ActivityCompat.requestPermissions(this, this.permissionsApi33, this.permissionRequestCode);
            }
        } else if (!hasPermissions(this, this.permissionsLegacy)) {
            ActivityCompat.requestPermissions(this, this.permissionsLegacy, this.permissionRequestCode);
        }

        // The AdView is created in code and added to adContainer before loadAd gives it a size and
        // a request.
        this.adContainer = (LinearLayout) findViewById(ViewIds.adContainer);
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(StringIds.adUnitId));
        this.adContainer.addView(this.adView);
        loadAd();

        // Unlike the toolbar arrow, this back image finishes through finishIfExitRequested without
        // the exit dialog, whether or not the edit was saved.
        View ivBack = (ImageView) findViewById(ViewIds.backButton);
        this.title = (TextView) findViewById(ViewIds.title);
        this.title.setText(getResources().getString(StringIds.singleFrameEditTitle));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit singleFrameEdit = SingleFrameEdit.this;
                singleFrameEdit.exitState = 2;
                singleFrameEdit.finishIfExitRequested();
            }
        });
        this.imageButton = (LinearLayout) findViewById(ViewIds.pickImageButton);
        this.frameLoading = (ProgressBar) findViewById(ViewIds.frameLoading);
        // position defaults to 0 when the extra is absent, and framePath comes from the "image"
        // extra that Glide loads below.
        this.position = getIntent().getIntExtra("position", 0);
        this.framePath = getIntent().getStringExtra("image");
        this.appContext = getApplicationContext();
        this.global = (Global) getApplication();
        findPreviewImage();

        this.frameLayout = (FrameLayout) findViewById(ViewIds.captureLayout);
        this.mainImage = (ImageView) findViewById(ViewIds.photoImage);
        this.overlayImage = (ImageView) findViewById(ViewIds.overlayImage);
        this.stickerView = (StickerView) findViewById(ViewIds.stickerView);
        this.rotateImage = (ImageView) findViewById(ViewIds.rotateImage);
        this.flipImage = (ImageView) findViewById(ViewIds.flipImage);
        this.mirrorImage = (ImageView) findViewById(ViewIds.mirrorImage);
        this.zoomImage = (ImageView) findViewById(ViewIds.zoomImage);
        this.ivDelete = (ImageView) findViewById(ViewIds.deleteImage);
        this.ivReset = (ImageView) findViewById(ViewIds.resetImage);
        this.galleryButton = (LinearLayout) findViewById(ViewIds.galleryButton);
        this.filterButton = (LinearLayout) findViewById(ViewIds.filterButton);
        this.textButton = (LinearLayout) findViewById(ViewIds.textButton);
        this.overlayButton = (LinearLayout) findViewById(ViewIds.overlayButton);
        this.stickerButton = (LinearLayout) findViewById(ViewIds.stickerButton);
        this.frameButton = (LinearLayout) findViewById(ViewIds.frameButton);
        this.saveButton = (LinearLayout) findViewById(ViewIds.saveButton);
        this.clearButton = (ImageView) findViewById(ViewIds.clearButton);
        this.frameList = (RecyclerView) findViewById(ViewIds.overlayList);
        this.galleryButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
        this.overlayButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
        this.saveButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
        this.textButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
        this.stickerButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
        this.filterButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
        this.frameButton.setBackgroundColor(getResources().getColor(ColorIds.singleToolBackground));
        this.frameImage = (ImageView) findViewById(ViewIds.frameImage);
        this.previewLayout = (RelativeLayout) findViewById(ViewIds.previewLayout);
        this.frameLoading.setVisibility(View.GONE);

        // Uses the same spinner-hiding listener as the frame reload in onActivityResult.
        Glide.with(this).load(this.framePath).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                SingleFrameEdit.this.frameLoading.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                SingleFrameEdit.this.frameLoading.setVisibility(View.GONE);
                return false;
            }
        }).into(this.frameImage);

        // Resets every tool button colour and closes any open panel. It saves only when a photo
        // Uri is set; otherwise a toast asks for a photo.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.galleryButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.frameButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.overlayButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.filterButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.stickerButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.textButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.saveButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                if (SingleFrameEdit.this.frameList.getVisibility() != View.VISIBLE && SingleFrameEdit.this.filterGallery.getVisibility() != View.VISIBLE) {
                    if (SingleFrameEdit.this.photoUri != null) {
                        SingleFrameEdit.this.saveImage();
                        return;
                    }
                } else {
                    SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                    SingleFrameEdit.this.frameList.setVisibility(View.GONE);
                    SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                    if (SingleFrameEdit.this.photoUri != null) {
                        SingleFrameEdit.this.saveImage();
                        return;
                    }
                }
                androidx.appcompat.app.AppCompatActivity activity = SingleFrameEdit.this;
                Toast.makeText(activity, activity.getResources().getString(StringIds.select_photo), Toast.LENGTH_SHORT).show();
            }
        });
        // Resource id 0 clears the overlay drawable, and the overlay strip stays open.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.overlayImage.setImageResource(0);
            }
        });
        // Opens SingleFrames for a result with key "1"; the chosen frame path comes back under
        // "image" with frameRequestCode.
        this.frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.frameButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.galleryButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.overlayButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.filterButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.stickerButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.textButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.saveButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.frameList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.textRequested = false;
                SingleFrameEdit.this.stickerView.setLooked(false);
                SingleFrameEdit.this.stickerView.p();
                Intent intent = new Intent(SingleFrameEdit.this, SingleFrames.class);
                intent.putExtra("key", "1");
                SingleFrameEdit singleFrameEdit = SingleFrameEdit.this;
                singleFrameEdit.startActivityForResult(intent, singleFrameEdit.frameRequestCode);
            }
        });
        // Does the same as galleryButton: it passes selectedPhotos and request code 532 to the
        // e2.f_2 chain, and onActivityResult reads the result under 532.
        this.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.frameList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.textRequested = false;
                SingleFrameEdit.this.stickerView.setLooked(false);
                e2.f_2.i().n(1).o(SingleFrameEdit.this.selectedPhotos).k(StyleIds.pickerTheme).l("Please select media").m(5).q(10).p(e2.g_2.FOLDER_SPAN, 3).p(e2.g_2.DETAIL_SPAN, 4).h(false).e(true).s(false).r(false).g(true).f(true).y(-1).j(SingleFrameEdit.this, 532);
                SingleFrameEdit.this.stickerView.p();
                SingleFrameEdit.this.galleryButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.frameButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.overlayButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.filterButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.stickerButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.textButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.saveButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
            }
        });
        // Closes the panels and clears textRequested before the e2.f_2 chain runs with this
        // activity and request code 532.
        this.galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.frameList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.textRequested = false;
                SingleFrameEdit.this.stickerView.setLooked(false);
                e2.f_2.i().n(1).o(SingleFrameEdit.this.selectedPhotos).k(StyleIds.pickerTheme).l("Please select media").m(5).q(10).p(e2.g_2.FOLDER_SPAN, 3).p(e2.g_2.DETAIL_SPAN, 4).h(false).e(true).s(false).r(false).g(true).f(true).y(-1).j(SingleFrameEdit.this, 532);
                SingleFrameEdit.this.stickerView.p();
                SingleFrameEdit.this.galleryButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.frameButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.overlayButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.filterButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.stickerButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.textButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.saveButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
            }
        });
        // Toggles the overlay strip and the clear button. Hiding sets INVISIBLE, not GONE, so the
        // strip keeps its space; onBackPressed and the save button test only for VISIBLE and treat
        // it as closed.
        this.overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.textRequested = false;
                View lastButton;
                if (SingleFrameEdit.this.frameList.getVisibility() == View.VISIBLE) {
                    SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                    SingleFrameEdit.this.frameList.setVisibility(View.INVISIBLE);
                    SingleFrameEdit.this.galleryButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.overlayButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.saveButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.textButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.filterButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    lastButton = SingleFrameEdit.this.stickerButton;
                } else {
                    SingleFrameEdit.this.frameList.setVisibility(View.VISIBLE);
                    SingleFrameEdit.this.clearButton.setVisibility(View.VISIBLE);
                    SingleFrameEdit.this.galleryButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.overlayButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.filterButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.stickerButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.textButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    lastButton = SingleFrameEdit.this.saveButton;
                }
                lastButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.stickerView.p();
            }
        });
        // Toggles filterGallery and calls setLooked(true). Opening the gallery reloads the photo
        // from photoUri, so ImageEditor starts again from the unfiltered bitmap and any earlier
        // filter result is replaced.
        this.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SingleFrameEdit.this.photoUri != null) {
                    SingleFrameEdit.this.photoUri.toString();
                }
                SingleFrameEdit.this.frameList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.stickerView.setLooked(true);
                SingleFrameEdit.this.filterShown = Boolean.TRUE;
                if (SingleFrameEdit.this.filterGallery.getVisibility() == View.VISIBLE) {
                    SingleFrameEdit.this.filterGallery.setVisibility(View.INVISIBLE);
                    SingleFrameEdit.this.galleryButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.frameButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.overlayButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.saveButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.textButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.filterButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.stickerButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                } else {
                    SingleFrameEdit.this.galleryButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.overlayButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.filterButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.stickerButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.textButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.frameButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.saveButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                    SingleFrameEdit.this.filterGallery.setVisibility(View.VISIBLE);
                    SingleFrameEdit singleFrameEdit = SingleFrameEdit.this;
                    singleFrameEdit.loadImage(singleFrameEdit.photoUri);
                }
                SingleFrameEdit.this.stickerView.p();
            }
        });
        // Closes the panels, resets the button colours and opens the sticker dialog, which starts
        // fetching categories at once.
        this.stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.stickerView.setLooked(false);
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.frameList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.galleryButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.overlayButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.filterButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.stickerButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.textButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.saveButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.frameButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.showStickerDialog();
            }
        });
        // Starts TextActivity and sets textRequested; onResume picks up the text bitmap when this
        // activity comes back to the front.
        this.textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.textRequested = true;
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.frameList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.stickerView.setLooked(false);
                SingleFrameEdit.this.startActivity(new Intent(SingleFrameEdit.this, TextActivity.class));
                SingleFrameEdit.this.galleryButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.overlayButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.filterButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.stickerButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.textButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.frameButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
                SingleFrameEdit.this.saveButton.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(ColorIds.singleToolBackground));
            }
        });
        this.stickerView.setLooked(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
        // Hidden until the filter button opens it; the position of each of its items is the index
        // that getFilterItem reads.
        this.filterGallery = (Gallery) findViewById(ViewIds.filterGallery);
        this.filterGallery.setAdapter(new FilterThumbAdapter(this));
        this.filterGallery.setOnItemClickListener(this.filterClickListener);
        this.filterGallery.setVisibility(View.GONE);
        this.selectedFilter = 0;
        // frameLayout is measured without constraints and laid out at its measured size so a
        // drawing cache exists before any save; captureView reads that cache.
        this.frameLayout.setDrawingCacheEnabled(true);
        this.frameLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        View frameView = this.frameLayout;
        frameView.layout(0, 0, frameView.getMeasuredWidth(), this.frameLayout.getMeasuredHeight());
        this.frameLayout.buildDrawingCache(true);
        loadImage(this.photoUri);
        // Gestures on mainImage change only its own matrix; the frame, overlay and stickers are
        // separate views.
        this.mainImage.setOnTouchListener(this);
        setupFrameList();
    }

    /**
     * Stopping the queue stops its dispatchers, so sticker requests still queued are not sent
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.isInBackground = true;
        if (this.requestQueue != null) {
            this.requestQueue.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isInBackground = true;
    }

    /**
     * Handles only request code 101 and checks only the first result; an empty result array counts
     * as a denial too. A denial shows a non-cancelable dialog whose settings button opens this
     * app's details screen and whose Cancel button only closes it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 101) {
            return;
        }
        if (grantResults.length <= 0 || grantResults[0] != 0) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.permissionTitle))
                    .setMessage(getResources().getString(StringIds.permissionMessage))
                    .setPositiveButton(getResources().getString(StringIds.permissionSettings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                    Uri.fromParts("package", SingleFrameEdit.this.getPackageName(), null));
                            intent.addFlags(268435456);
                            SingleFrameEdit.this.startActivity(intent);
                        }
                    }).setNegativeButton(getResources().getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    }).setCancelable(false).create().show();
        }
    }

    /**
     * Restores the imageUri stored by onSaveInstanceState. Only imageUri is kept, and photoUri is
     * not part of the saved state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle.containsKey("cameraImageUri")) {
            this.imageUri = Uri.parse(bundle.getString("cameraImageUri"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isInBackground = false;
        // Pick up the text bitmap produced by TextActivity
        if (this.textRequested) {
            // On a cancel, only Global's flag is reset and textRequested stays set, so the next
            // resume checks again.
            if (this.global.isTextCanceled()) {
                this.global.setTextCanceled(false);
            } else {
                this.stickerView.setLooked(false);
                byte[] bytes = this.global.getTextBytes();
                this.textBytes = bytes;
                // Null bytes add no sticker but still clear textRequested below.
                if (bytes != null) {
                    addTextSticker(bytes);
                }
                this.textRequested = false;
            }
        }
    }

    /**
     * Stores imageUri as a string only when it is set, matching the key that
     * onRestoreInstanceState checks.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Uri uri = this.imageUri;
        if (uri != null) {
            bundle.putString("cameraImageUri", uri.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isInBackground = true;
    }

    /**
     * Applies gestures to the touched ImageView through its image matrix, switching it to the
     * MATRIX scale type first. Tracing a pinch: the second finger goes down at a spacing of 100,
     * which stores savedMatrix and midPoint. A move at a spacing of 150 rebuilds the matrix from
     * savedMatrix, scales it by 1.5 around midPoint, then rotates it by the change in angle around
     * the view's centre.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Masking with 0xff strips the pointer index bits, so a second finger's down event arrives
        // as ACTION_POINTER_DOWN whatever its index.
        int action = event.getAction() & 0xff;
        if (action == MotionEvent.ACTION_DOWN) {
            this.savedMatrix.set(this.matrix);
            this.startPoint.set(event.getX(), event.getY());
            this.touchMode = 1;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int mode = this.touchMode;
            if (mode == 1) {
                // Drag
                this.matrix.set(this.savedMatrix);
                this.matrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
            } else if (mode == 2 && event.getPointerCount() == 2) {
                // Pinch zoom and rotate
                float newDistance = spacing(event);
                this.matrix.set(this.savedMatrix);
                // A spacing of 10 pixels or less skips scaling for that move, so fingers that
                // almost touch do not blow the scale up or down; rotation still applies.
                if (newDistance > 10.0f) {
                    float scale = newDistance / this.oldDistance;
                    Matrix target = this.matrix;
                    PointF mid = this.midPoint;
                    target.postScale(scale, scale, mid.x, mid.y);
                }
                if (this.lastEvent != null) {
                    float degrees = (this.currentRotation = rotation(event)) - this.startRotation;
                    // Rotation pivots on the view's centre, not on the pinch midpoint; the int
                    // divisions round half sizes down.
                    this.matrix.postRotate(degrees, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
                }
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            this.oldDistance = spacing(event);
            this.savedMatrix.set(this.matrix);
            setMidPoint(this.midPoint, event);
            this.touchMode = 2;
            this.lastEvent = new float[4];
            this.lastEvent[0] = event.getX(0);
            this.lastEvent[1] = event.getX(1);
            this.lastEvent[2] = event.getY(0);
            this.lastEvent[3] = event.getY(1);
            this.startRotation = rotation(event);
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // Lifting either finger ends the gesture: the remaining finger's moves change nothing
            // until a new ACTION_DOWN starts a drag.
            this.touchMode = 0;
        }
        // Runs for every event, so ACTION_DOWN and ACTION_UP re-apply an unchanged matrix;
        // returning true keeps the rest of the event stream coming to this listener.
        imageView.setImageMatrix(this.matrix);
        return true;
    }

    /**
     * Shows drawable resource ids as thumbnails in the overlay strip; tapping a row puts the same
     * drawable on overlayImage.
     */
    public class ResourceThumbAdapter extends RecyclerView.Adapter<ResourceThumbAdapter.ThumbHolder> {
        ArrayList items;
        Context context;

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Loads the id as a bitmap into a new CustomTarget that sets the holder's image when
         * ready; the position captured here is the one the tap listener uses.
         */
        @Override
        public void onBindViewHolder(ThumbHolder thumbHolder, final int position) {
            Glide.with(SingleFrameEdit.this).asBitmap().load((Integer) this.items.get(position)).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    thumbHolder.image.setImageBitmap(bitmap);
                }
            });
            thumbHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a thumbnail loads the same drawable again and shows it in
                    // overlayImage above the photo. The clear button removes it.
                    Glide.with(SingleFrameEdit.this).asBitmap().load((Integer) ResourceThumbAdapter.this.items.get(position)).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            SingleFrameEdit.this.overlayImage.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }

        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.itemSingleOverlay, viewGroup, false);
            return new ThumbHolder(view);
        }

        public ResourceThumbAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        public class ThumbHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public ThumbHolder(View view) {
                super(view);
                this.image = (ImageView) view.findViewById(ViewIds.overlayThumb);
            }
        }
    }

    /**
     * Grid of stickers from the server. A tap starts fetching the sticker's full image into the
     * editor and closes the dialog at once, before that load finishes.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
        private ArrayList items;
        Context context;

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(StickerHolder stickerHolder, int position) {
            StickerItem stickerItem = (StickerItem) this.items.get(position);
            // Glide loads the sticker's image address straight into the row.
            Glide.with(this.context).load(stickerItem.image).into(stickerHolder.image);
            stickerHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SingleFrameEdit.this.loadStickerImage(stickerItem.image);
                    SingleFrameEdit.this.stickerDialog.dismiss();
                }
            });
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.itemSingleSticker, viewGroup, false);
            return new StickerHolder(view);
        }

        public StickerAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        public class StickerHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public StickerHolder(View view) {
                super(view);
                this.image = (ImageView) view.findViewById(ViewIds.itemImage);
            }
        }
    }

    /**
     * Category strip with one selected row, starting at position 0; the selected row shows its
     * mark and loads its stickers.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
        int selectedPosition = 0;
        private ArrayList items;
        Context context;

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(CategoryHolder categoryHolder, final int position) {
            CategoryItem categoryItem = (CategoryItem) this.items.get(position);
            Glide.with(this.context).load(categoryItem.image).into(categoryHolder.image);
            categoryHolder.title.setText(categoryItem.title);
            View mark;
            int visibility;
            // Loading is tied to binding: the selected row calls loadStickersForCategory every
            // time it is bound, including after each notifyDataSetChanged and whenever it scrolls
            // back into view.
            if (this.selectedPosition == position) {
                SingleFrameEdit.this.loadStickersForCategory(categoryItem.id);
                mark = categoryHolder.selectedMark;
                visibility = View.VISIBLE;
            } else {
                mark = categoryHolder.selectedMark;
                visibility = View.GONE;
            }
            mark.setVisibility(visibility);
            categoryHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryAdapter adapter = CategoryAdapter.this;
                    // Selecting a row rebinds every row, which moves the mark and, through the
                    // bind above, loads that category's stickers.
                    adapter.selectedPosition = position;
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.itemSingleStickerCategory, viewGroup, false);
            return new CategoryHolder(view);
        }

        public CategoryAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        public class CategoryHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView title;
            private LinearLayout container;
            private View selectedMark;

            public CategoryHolder(View view) {
                super(view);
                this.image = (ImageView) view.findViewById(ViewIds.itemImage);
                this.title = (TextView) view.findViewById(ViewIds.title);
                this.container = (LinearLayout) view.findViewById(ViewIds.categoryContainer);
                this.selectedMark = view.findViewById(ViewIds.selectedMark);
            }
        }
    }
}

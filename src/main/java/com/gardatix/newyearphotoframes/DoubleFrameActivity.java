/*
 * Shows a one-column list of frames fetched as JSON over HTTP and hands the chosen frame's image
 * URL to DoubleFrameEdit, alongside an adaptive banner ad. onCreate finds the views, starts the ad
 * and calls loadFrames, whose Volley callback parses the response into FrameItem objects and
 * installs a FrameAdapter over the shared frames list. A tap on a row either starts the editor
 * with the image URL in the "image" extra or, when editMode is "1", puts that intent into the
 * activity result and finishes. The static instance field and editMode are the state the adapter's
 * click handlers read to choose between these two paths.
 */
package com.gardatix.newyearphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.BaseActivity;
import common.ContextWrapperHelper;
import common.DrawableRes;
import common.FrameItem;
import common.LayoutIds;
import common.StringIds;
import common.ViewIds;

import data.DatabaseHelper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubleFrameActivity extends BaseActivity {
    // Last created instance; the chosen frame is returned through it
    public static DoubleFrameActivity instance;
    /**
     * "1" makes a frame choice return to the calling activity through setResult; any other value,
     * including the default "0", opens the editor as a new activity.
     */
    public String editMode = "0";
    LinearLayout adContainer;
    private RecyclerView recyclerView;
    private TextView titleView;
    private ImageView backButton;
    private FrameAdapter adapter;
    private DatabaseHelper databaseHelper;
    /**
     * Holds FrameItem objects filled by loadFrames; the adapter is given this same list reference,
     * not a copy.
     */
    public ArrayList frames = new ArrayList();
    private ProgressBar progressBar;
    private TextView emptyView;
    private AdView adView;
    /**
     * Created lazily by the first loadFrames call, reused by later calls and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Converts the screen width from pixels to dp because the adaptive banner API takes dp; e.g.
     * 1080 px at density 2.75 gives 392.7, truncated by the int cast to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Pads the root view by the system bar insets so content is not drawn under the status or
     * navigation bars, and returns the insets unconsumed so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * The size must be set on the AdView before loadAd; the listener only forwards failures to the
     * default handling.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Must run after onCreate has found the views, since it shows progressBar at once and the
     * callbacks touch emptyView and recyclerView.
     */
    public void loadFrames() {
        progressBar.setVisibility(View.VISIBLE);
        String url = "http://api.example/newyear3jkt/api/app_single_landscape_frames";
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Emptied before the request is queued, so a reload never appends to the previous result.
        frames.clear();
        com.android.volley.Request frameRequest = new StringRequest(0, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            public void parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        // Only status 1 is treated as success; any other value shows the empty
                        // view with no toast.
                        if (jsonObject.getInt("status") == 1) {
                            progressBar.setVisibility(View.GONE);
                            JSONArray inArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < inArray.length(); i++) {
                                JSONObject object = inArray.getJSONObject(i);
                                // Each entry must carry id, image and thumbnail_image; a missing
                                // key throws and lands in the inner catch below, discarding the
                                // remaining entries.
                                frames.add(new FrameItem(object.getInt("id"), object.getString("image"), object.getString("thumbnail_image")));
                            }
                            if (frames.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            // A new layout manager and adapter are installed on every successful
                            // response, so the adapter always wraps the current frames list.
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(new GridLayoutManager(DoubleFrameActivity.this, 1));
                            adapter = new FrameAdapter(DoubleFrameActivity.this, frames);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        Toast.makeText(DoubleFrameActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(DoubleFrameActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors hide the progress bar, show the empty view and the same message
                // as a bad response.
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                Toast.makeText(DoubleFrameActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
            }
        });
        // Calls wait up to 50000 ms; because retry rethrows the error at once, a timeout or
        // failure goes straight to the error listener without another attempt, whatever the
        // reported retry count of 10.
        frameRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(frameRequest);
        // Clears the Volley cache right after queuing, so the next loadFrames call does not reuse
        // a cached copy of this response.
        requestQueue.getCache().clear();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Installing the wrapped context as the base here, before onCreate, makes every later
        // resource lookup in the activity go through it.
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // The queue exists only once loadFrames has run; stopping it halts its dispatcher threads
        // when the activity goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(LayoutIds.activityDoubleFrame);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.main), (view, insets) -> applyWindowInsets(view, insets));
        // Set before any frame can be tapped, because the adapter's click handlers call setResult
        // and finish through this field.
        instance = this;
        databaseHelper = new DatabaseHelper(this);
        // Without a "key" extra, editMode keeps its default "0" and taps open the editor.
        if (getIntent().getStringExtra("key") != null) {
            editMode = getIntent().getStringExtra("key");
        }
        backButton = findViewById(ViewIds.back);
        recyclerView = findViewById(ViewIds.recyclerView);
        titleView = findViewById(ViewIds.title);
        emptyView = findViewById(ViewIds.emptyText);
        progressBar = findViewById(ViewIds.progressBar);
        titleView.setText(getResources().getString(StringIds.doubleFrameTitle));
        adContainer = findViewById(ViewIds.adContainer);
        // The AdView is built in code and added to the container before loadBannerAd sets its size
        // and loads it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.bannerAdUnitId));
        adContainer.addView(adView);
        loadBannerAd();
        loadFrames();
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Inner class so its click handlers can read editMode and instance and start activities from
     * the enclosing activity.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        Context context;
        private ArrayList items;
        private DatabaseHelper databaseHelper;

        /**
         * Keeps the caller's list reference, so getItemCount always reflects that list's current
         * size.
         */
        public FrameAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
            this.databaseHelper = new DatabaseHelper(context);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemFrame, parent, false);
            return new FrameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FrameViewHolder) holder, position);
        }

        /**
         * Both icons are hidden on every bind, so a recycled row never keeps an icon from an
         * earlier item.
         */
        public void bindItem(FrameViewHolder holder, int position) {
            FrameItem item = (FrameItem) items.get(position);
            // The thumbnail view is filled from image, the same URL later passed to the editor.
            com.bumptech.glide.Glide.with(context).load(item.image).into(holder.thumbnail);
            holder.lockIcon.setVisibility(View.GONE);
            holder.previewIcon.setVisibility(View.GONE);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch is chosen from the icons' visibility at click time, and the
                    // position passed to the dialogs is read from getAdapterPosition when the tap
                    // happens.
                    if (holder.lockIcon.getVisibility() == View.VISIBLE) {
                        showUnlockDialog(holder.getAdapterPosition());
                    } else if (holder.previewIcon.getVisibility() == View.VISIBLE) {
                        showPreviewDialog(holder.getAdapterPosition());
                    } else if (editMode.equals("1")) {
                        Intent intent = new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class);
                        intent.putExtra("image", item.image);
                        instance.setResult(Activity.RESULT_OK, intent);
                        instance.finish();
                    } else if (position == 0 || (position + 1) % 4 == 0) {
                        // Both branches open the editor the same way
                        DoubleFrameActivity.this.startActivity(new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class)
                                .putExtra("image", item.image));
                    } else {
                        DoubleFrameActivity.this.startActivity(new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class)
                                .putExtra("image", item.image));
                    }
                }
            });
        }

        /**
         * Builds the unlock dialog from its own inflated layout and fills its texts and lock image
         * from resources.
         */
        private void showUnlockDialog(int position) {
            View view = LayoutInflater.from(context).inflate(LayoutIds.dialogUnlock, null);
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own
            // background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            TextView previewButton = view.findViewById(ViewIds.previewButton);
            TextView titleText = view.findViewById(ViewIds.unlockTitle);
            TextView messageText = view.findViewById(ViewIds.unlockMessage);
            ImageView lockImage = view.findViewById(ViewIds.lockImage);
            ImageView closeButton = view.findViewById(ViewIds.closeButton);
            titleText.setText(getResources().getString(StringIds.unlockTitle));
            previewButton.setText(getResources().getString(StringIds.unlockButtonText));
            messageText.setText(getResources().getString(StringIds.unlockMessage));
            com.bumptech.glide.Glide.with(context)
                    .load(DrawableRes.lockImage)
                    .into(lockImage);
            // Refreshes the list, then replaces this dialog with the preview dialog for the same
            // position.
            previewButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    notifyDataSetChanged();
                    showPreviewDialog(position);
                    dialog.dismiss();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * The start button works in two steps keyed on its text: the first tap records the frame
         * as unlocked and relabels the button, and a tap once it reads "Start Editing" opens or
         * returns the frame.
         */
        private void showPreviewDialog(int position) {
            View view = LayoutInflater.from(context).inflate(LayoutIds.dialogPreview, null);
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            TextView startButton = view.findViewById(ViewIds.startButton);
            ImageView previewImage = view.findViewById(ViewIds.previewImage);
            ImageView closeButton = view.findViewById(ViewIds.closeButton);
            TextView previewMessage = view.findViewById(ViewIds.previewMessage);
            previewMessage.setText(getResources().getString(StringIds.previewMessage));
            startButton.setText(getResources().getString(StringIds.previewButtonText));
            com.bumptech.glide.Glide.with(context)
                    .load(((FrameItem) items.get(position)).image)
                    .into(previewImage);
            startButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Compares against the literal text set below, so a button resource that
                    // already reads "Start Editing" skips the unlock step.
                    if (startButton.getText().toString().equals("Start Editing")) {
                        dialog.dismiss();
                        if (editMode.equals("1")) {
                            Intent intent = new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class);
                            intent.putExtra("image", ((FrameItem) items.get(position)).image);
                            instance.setResult(Activity.RESULT_OK, intent);
                            instance.finish();
                        } else {
                            context.startActivity(new Intent(context, DoubleFrameEdit.class)
                                    .putExtra("image", ((FrameItem) items.get(position)).image));
                        }
                    } else {
                        com.bumptech.glide.Glide.with(context)
                                .load(((FrameItem) items.get(position)).image)
                                .into(previewImage);
                        // Stores "1" under "double_" plus the frame id; e.g. a frame with id 7 is
                        // stored under "double_7".
                        databaseHelper.putValue("double_" + ((FrameItem) items.get(position)).id, "1");
                        startButton.setText("Start Editing");
                        // Rebinds every row so the list reflects the stored value.
                        notifyDataSetChanged();
                    }
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        @Override
        public int getItemCount() {
            // Reads the shared frames list live, so the count is 0 until a successful response
            // fills it.
            return items.size();
        }

        /**
         * Looks up the row's four child views once per inflated row so bindItem reuses them when
         * rows are recycled.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnail;
            private RelativeLayout container;
            private ImageView lockIcon;
            private ImageView previewIcon;

            public FrameViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(ViewIds.thumbnail);
                container = view.findViewById(ViewIds.itemContainer);
                lockIcon = view.findViewById(ViewIds.lockIcon);
                previewIcon = view.findViewById(ViewIds.previewIcon);
            }
        }
    }
}

/*
 * Fetches wallpapers from a web API and shows them in a two-column grid under an adaptive banner
 * ad. onCreate sets up insets and the banner, reads the optional "key" extra into pickMode, finds
 * the views and then calls loadWallpapers. The Volley response fills the wallpapers list and only
 * then attaches WallpaperAdapter to it. A tap either returns the wallpaper's image URL to the
 * calling activity (pickMode "1") or opens WallpaperEdit with it.
 */
package com.gardatix.newyearphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import common.FrameItem;
import common.LayoutIds;
import common.StringIds;
import common.ViewIds;
import common.ContextWrapperHelper;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView titleText, emptyView;
    private ImageView backButton;
    public WallpaperAdapter adapter;
    /**
     * Only appended to, and handed to the adapter as the same object, so grid positions index
     * directly into it.
     */
    private ArrayList<FrameItem> wallpapers = new ArrayList<>();
    /**
     * "1" means pick mode, which returns the URL with setResult. Any other value, including the
     * default "0", opens WallpaperEdit. It is replaced only by a non-null "key" extra.
     */
    public String pickMode = "0";
    LinearLayout adContainer;
    private AdView adView;

    /**
     * Assigned in onCreate. The adapter's pick-mode tap calls setResult and finish through it.
     */
    public WallpaperActivity activity;
    /**
     * Turns the display width in pixels into density-independent pixels for the adaptive banner.
     * For example, 720 px at density 2.0 gives 360. The cast drops any fraction.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Issues one GET on a newly created Volley queue, with callbacks delivered on the main thread.
     * On status 1, every "result" entry becomes a FrameItem and the grid is built; any other
     * status only hides the spinner.
     */
    private void loadWallpapers() {
        progressBar.setVisibility(View.VISIBLE);

        RequestQueue queue = Volley.newRequestQueue(this);

        String url = "http://greetingsapp.example/newyear3jkt/api/app_wallpapers";
        url = url.replace(" ", "%20");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonObject;

                        try {
                            jsonObject = new JSONObject(response);

                            try {
                                // A missing or non-numeric "status" throws into the inner catch.
                                if (jsonObject.getInt("status") == 1) {

                                    progressBar.setVisibility(View.GONE);

                                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                                    // An entry missing any of the three keys throws partway
                                    // through. Earlier entries stay in the list, but no adapter is
                                    // set.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject object = jsonArray.getJSONObject(i);

                                        FrameItem wallpaper = new FrameItem();
                                        wallpaper.id = object.getInt("id");
                                        wallpaper.image = object.getString("image");
                                        wallpaper.thumbnail = object.getString("thumbnail_image");

                                        wallpapers.add(wallpaper);
                                    }

                                    // EmptyState Noti
                                    if (wallpapers.size() == 0) {
                                        // Shown only for a successful response whose "result"
                                        // array is empty.
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }

                                    //Setting up our RecyclerView
                                    recyclerView.setHasFixedSize(true);
                                    // Two spans fill each row left to right; for example, position
                                    // 2 starts the second row.
                                    recyclerView.setLayoutManager(new GridLayoutManager(WallpaperActivity.this,2));
                                    adapter = new WallpaperAdapter(wallpapers, WallpaperActivity.this, pickMode);
                                    recyclerView.setAdapter(adapter);

                                } else {
                                    progressBar.setVisibility(View.GONE);
                                }

                            } catch (final Exception e) {
                                // get any exception and handle here
                                progressBar.setVisibility(View.GONE);
                                // Parse errors hide the empty text and report through the toast
                                // alone.
                                emptyView.setVisibility(View.GONE);
                                Toast.makeText(WallpaperActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } catch (final Exception e) {
                            // get any exception and handle here
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(WallpaperActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures show both the empty text and a toast, unlike
                        // the parse-error paths, which hide the empty text.
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        Toast.makeText(WallpaperActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    }
                });
        // Sets a 50-second timeout. retry rethrows, so the first failure ends the request and
        // reaches onErrorResponse without another attempt.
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
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        queue.add(stringRequest);
        queue.getCache().clear();

    }

    /**
     * Replaces the root view's padding with the system bar insets on each dispatch and returns the
     * insets unconsumed, so the children receive them too.
     */
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
        );
        return insets;
    }
    /**
     * Needs adView already created and added to adContainer, which onCreate does first. The size
     * must be set before loadAd. The failure callback only calls the base AdListener.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Set the ad size on the AdView.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Optional: Add a listener to monitor ad events.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
            }
        });

        adView.loadAd(adRequest);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Lookups made through the base context, such as getString here, go through the context
        // that ContextWrapperHelper.wrap returns.
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.WALLPAPER_ACTIVITY);

        View mainView = findViewById(ViewIds.root);

        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> applyInsets(v, insets));

        adContainer = findViewById(ViewIds.adContainer);

        // The ad unit id is set before loadBannerAd calls loadAd.
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.AD_UNIT_ID));
        adContainer.addView(adView);
        loadBannerAd();

        activity = this;
        // Read before loadWallpapers, so the adapter built in the response sees the intended mode.
        if (getIntent().getStringExtra("key")!=null)
            pickMode = getIntent().getStringExtra("key");

        // Found before loadWallpapers, whose callbacks use progressBar, emptyView and
        // recyclerView.
        backButton = findViewById(ViewIds.backButton);
        recyclerView = findViewById(ViewIds.recyclerView);
        titleText = findViewById(ViewIds.titleText);
        emptyView = findViewById(ViewIds.emptyText);
        progressBar = findViewById(ViewIds.progressBar);

        titleText.setText(getResources().getString(StringIds.TITLE_WALLPAPERS));


        loadWallpapers();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the banner created in onCreate before the superclass teardown runs.
        adView.destroy();
        super.onDestroy();
    }
    //--------------------------------------------------- Wallpaper Adapter --------------------------------------------------------

    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperViewHolder> {

        /**
         * The activity's wallpapers list itself, not a copy.
         */
        private ArrayList<FrameItem> wallpapers;

        Activity activity;

        /**
         * Fixed at construction from the activity's pickMode.
         */
        private String pickMode;

        public WallpaperAdapter(ArrayList<FrameItem> wallpapers, Activity activity, String pickMode) {
            this.wallpapers = wallpapers;
            this.activity = activity;
            this.pickMode = pickMode;
        }

        @Override
        public WallpaperViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Here is where we'll inflate our fancy item view

            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            // attachToRoot is false because the RecyclerView adds the cell itself.
            View view = layoutInflater.inflate(LayoutIds.ITEM_WALLPAPER, viewGroup, false);
            WallpaperViewHolder viewHolder = new WallpaperViewHolder(view);

            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }


        @Override
        public void onBindViewHolder(final WallpaperViewHolder wallpaperViewHolder, final int i) {

            bindItem(wallpaperViewHolder, i);

        }

        /**
         * Loads the full image URL into the cell (thumbnail_image is parsed but not used here) and
         * attaches the tap handler.
         */
        public void bindItem(final WallpaperViewHolder holder, final int position) {

            final FrameItem wallpaper = wallpapers.get(position);

            Glide.with(activity).load(wallpaper.image).into(holder.imageView);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // In pick mode, a target-less intent carrying only "image" is set as RESULT_OK
                    // and the activity finishes, returning the URL to the caller.
                    if (pickMode.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("image", wallpaper.image);
                        WallpaperActivity.this.activity.setResult(Activity.RESULT_OK, intent);
                        WallpaperActivity.this.activity.finish();
                    } else {
                        // Outside pick mode, WallpaperEdit opens with the wallpaper's image URL
                        // under "image".
                        if (position != 0 && (position + 1) % 4 == 0)
                            startActivity(new Intent(WallpaperActivity.this, WallpaperEdit.class).putExtra("image", wallpaper.image));
                        else
                            startActivity(new Intent(WallpaperActivity.this, WallpaperEdit.class).putExtra("image", wallpaper.image));
                    }
                }
            });

        }
    }

    /**
     * Looks up the ITEM_WALLPAPER cell's image and container once per inflated cell, so bindItem
     * can reuse them when cells are recycled.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        private RelativeLayout container;

        public WallpaperViewHolder(View itemView) {
            super(itemView);

            //Initializing the item views

            imageView = itemView.findViewById(ViewIds.itemImage);
            container = itemView.findViewById(ViewIds.itemContainer);

        }
    }

}

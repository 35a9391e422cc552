/*
 * Fetches a list of landscape frames from a web API and shows them in a one-column list, with an
 * adaptive banner ad in its own container. onCreate reads the optional "key" extra into pickMode,
 * finds the views, starts the banner and then calls loadFrames. The Volley response fills the
 * shared frames list and only then builds SingleLandscapeAdapter over it. bindItem hides both
 * badges, so a tap either returns the frame's full image URL to the calling activity (pickMode
 * "1") or opens SingleLandscapeEdit with it. The adapter also holds a lock dialog that leads to a
 * preview dialog, which stores an unlock flag through DatabaseHelper.
 */
package com.gardatix.newyearphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import common.BaseActivity;
import common.ContextWrapperHelper;
import common.DrawableRes;
import common.FrameItem;
import common.LayoutIds;
import common.StringIds;
import common.ViewIds;

import data.DatabaseHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class SingleLandscape extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView titleText, emptyView;
    private ImageView backButton;
    /**
     * Stays null until the first response with status 1 has been parsed.
     */
    public SingleLandscapeAdapter adapter;
    /**
     * Only appended to, never cleared, and passed to the adapter as the same list object, so
     * adapter positions index straight into this list.
     */
    private ArrayList<FrameItem> frames = new ArrayList<>();
    /**
     * "1" means pick mode: a tap hands the image URL back through setResult and finishes. Any
     * other value, including this default "0", opens the editor instead. It is overwritten only
     * when the launching intent carries a non-null "key" extra.
     */
    public String pickMode = "0";

    /**
     * Set to this in onCreate. The adapter's click handlers call setResult and finish through this
     * field, so it must be set before any row can be tapped.
     */
    public SingleLandscape activity;
    private AdView adView;
    LinearLayout adContainer;
    /**
     * Converts the default display's width from pixels to density-independent pixels, which the
     * adaptive banner API expects. For example, 1080 px at density 2.75 gives 392.7, which the int
     * cast truncates to 392. The returned size suits the current orientation only.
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
     * Issues one GET to the frames endpoint on a newly created Volley queue. Volley delivers the
     * callbacks on the main thread, so they touch views directly. progressBar, emptyView and
     * recyclerView must already be found, which onCreate does before calling this.
     */
    private void loadFrames() {
        progressBar.setVisibility(View.VISIBLE);

        RequestQueue queue = Volley.newRequestQueue(this);

        String url = "http://greetingsapp.example/newyear3jkt/api/app_single_landscape_frames";
        // Only spaces are percent-encoded. The constant contains none, so the URL is unchanged.
        url = url.replace(" ", "%20");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonObject;

                        try {
                            // Throws if the body is not a JSON object. The outer catch then hides
                            // the spinner and shows a toast.
                            jsonObject = new JSONObject(response);

                            try {
                                // getInt throws when "status" is missing or not numeric, which
                                // lands in the inner catch. Any status other than 1 only hides the
                                // spinner and leaves emptyView as it was.
                                if (jsonObject.getInt("status") == 1) {

                                    progressBar.setVisibility(View.GONE);

                                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                                    // If any entry lacks "id", "image" or "thumbnail_image", the
                                    // loop throws partway through. Items added before that point
                                    // stay in frames, but no adapter is attached.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject object = jsonArray.getJSONObject(i);

                                        FrameItem frame = new FrameItem();
                                        frame.id = object.getInt("id");
                                        frame.image = object.getString("image");
                                        frame.thumbnail = object.getString("thumbnail_image");

                                        frames.add(frame);
                                    }

                                    // EmptyState Noti
                                    if (frames.size() == 0) {
                                        // Reached when status is 1 but "result" is an empty array,
                                        // e.g. [] gives size 0.
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }

                                    //Setting up our RecyclerView
                                    recyclerView.setHasFixedSize(true);
                                    // A span count of 1 stacks every item in a single column.
                                    recyclerView.setLayoutManager(new GridLayoutManager(SingleLandscape.this,1));
                                    // Built only here, after parsing, so it receives the pickMode
                                    // that onCreate read from the intent.
                                    adapter = new SingleLandscapeAdapter(frames, SingleLandscape.this, pickMode);
                                    recyclerView.setAdapter(adapter);

                                } else {
                                    progressBar.setVisibility(View.GONE);
                                }

                            } catch (final Exception e) {
                                // get any exception and handle here
                                progressBar.setVisibility(View.GONE);
                                // Parse failures hide the empty-state text, so only the toast
                                // reports the problem.
                                emptyView.setVisibility(View.GONE);
                                Toast.makeText(SingleLandscape.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } catch (final Exception e) {
                            // get any exception and handle here
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(SingleLandscape.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors only hide the spinner; neither the empty text
                        // nor a toast is shown on this path.
                        progressBar.setVisibility(View.GONE);

                    }
                });
        // Sets a 50-second timeout. retry rethrows the error it is given, so no second attempt is
        // made: the first timeout or failure goes straight to onErrorResponse.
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
     * Pads the root view by the system bar insets, so content is not drawn under the status or
     * navigation bar. The insets are returned unconsumed, so they keep propagating to the
     * children.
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
     * adView must already exist, since onCreate creates it and adds it to adContainer before
     * calling this. The size is set before loadAd. The listener only forwards failures to the base
     * AdListener, so a failed load changes nothing on screen.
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
    protected void onDestroy() {
        // Releases the banner created in onCreate before the superclass teardown runs.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's base context is whatever ContextWrapperHelper.wrap returns. Lookups that
        // go through the base context, such as getResources and getString in this class, therefore
        // pass through that wrapper.
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.SINGLE_LANDSCAPE);

        View mainView = findViewById(ViewIds.root);

        // The listener runs on every inset dispatch. setPadding replaces the old padding rather
        // than adding to it, so repeated dispatches do not stack.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> applyInsets(v, insets));

        activity = this;

        // Read before loadFrames, so the adapter built in the response gets the intended mode. If
        // the extra is absent, the mode stays "0".
        if (getIntent().getStringExtra("key")!=null)
            pickMode = getIntent().getStringExtra("key");

        adContainer = findViewById(ViewIds.adContainer);

        // The AdView is created in code rather than from the layout. Its ad unit id is set before
        // loadBannerAd calls loadAd.
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.AD_UNIT_ID));
        adContainer.addView(adView);
        loadBannerAd();


        // These views must be found before loadFrames runs, because its callbacks use progressBar,
        // emptyView and recyclerView.
        backButton = findViewById(ViewIds.backButton);
        recyclerView = findViewById(ViewIds.recyclerView);
        titleText = findViewById(ViewIds.titleText);
        emptyView = findViewById(ViewIds.emptyText);
        progressBar = findViewById(ViewIds.progressBar);

        titleText.setText(getResources().getString(StringIds.TITLE_FRAMES));


        // Called once per onCreate. A recreated activity starts with a new, empty frames list and
        // fetches the list again.
        loadFrames();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }



    //--------------------------------------------------- SingleLandscapeAdapter --------------------------------------------------------

    public class SingleLandscapeAdapter extends RecyclerView.Adapter<SingleLandscapeViewHolder> {

        /**
         * The same list object as the activity's frames, not a copy.
         */
        private ArrayList<FrameItem> frames;

        /**
         * The activity passed to the constructor; Glide and both dialogs use it. Tap results
         * instead go through the outer class's activity field.
         */
        Activity activity;

        /**
         * pickMode as it stood when the adapter was built. "1" returns the image to the caller
         * instead of opening the editor.
         */
        private String key;

        private DatabaseHelper databaseHelper;

        public SingleLandscapeAdapter(ArrayList<FrameItem> frames, Activity activity, String pickMode) {
            this.frames = frames;
            this.activity = activity;
            this.key = pickMode;
            // Stores the unlock flags that showPreviewDialog writes.
            databaseHelper = new DatabaseHelper(activity);
        }

        @Override
        public SingleLandscapeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Here is where we'll inflate our fancy item view

            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = layoutInflater.inflate(LayoutIds.ITEM_FRAME, viewGroup, false);
            SingleLandscapeViewHolder viewHolder = new SingleLandscapeViewHolder(view);

            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }


        @Override
        public void onBindViewHolder(final SingleLandscapeViewHolder singleLandscapeViewHolder, final int i) {

            bindItem(singleLandscapeViewHolder, i);

        }

        /**
         * Loads the thumbnail, hides both badges and attaches the tap handler. Because both badges
         * are hidden here, the handler's two visibility checks fall through to the last branch,
         * where pick mode or the editor is chosen by key.
         */
        public void bindItem(final SingleLandscapeViewHolder holder, final int position) {

            final FrameItem frame = frames.get(position);

            // Rows show the thumbnail. The full image URL in frame.image is what gets passed on
            // when a row is tapped.
            Glide.with(activity).load(frame.thumbnail).into(holder.imageView);

            holder.premiumBadge.setVisibility(View.GONE);
            holder.lockBadge.setVisibility(View.GONE);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Check Pro
                    if (holder.premiumBadge.getVisibility() == View.VISIBLE) {
                        // Pro Lock Dialog
                        showLockDialog(holder.getAdapterPosition());
                    } else {
                        // Check Lock
                        if (holder.lockBadge.getVisibility() == View.VISIBLE) {
                            // Preview Dialog
                            showPreviewDialog(holder.getAdapterPosition());
                        } else {
                            // In pick mode the result intent has no target and carries only the
                            // "image" extra. finish returns it to the activity that started this
                            // one for a result.
                            if (key.equals("1")) {
                                Intent intent = new Intent();
                                intent.putExtra("image", frame.image);
                                SingleLandscape.this.activity.setResult(Activity.RESULT_OK, intent);
                                SingleLandscape.this.activity.finish();
                            } else {
                                // Outside pick mode, SingleLandscapeEdit opens with the full image
                                // URL under "image", using the frame captured when the row was
                                // bound.
                                if (position != 0 && (position + 1) % 4 == 0)
                                    startActivity(new Intent(SingleLandscape.this, SingleLandscapeEdit.class).putExtra("image", frame.image));
                                else
                                    startActivity(new Intent(SingleLandscape.this, SingleLandscapeEdit.class).putExtra("image", frame.image));
                            }

                        }
                    }
                }
            });

        }

        /**
         * The action button's text doubles as state. The first tap, while it shows the unlock
         * text, loads the full image into the preview, stores "1" under "l_" plus the frame id (id
         * 7 gives "l_7") and switches the text to the use label. A tap while the text equals the
         * use label closes the dialog and then either returns the image or opens the editor,
         * chosen by key. position must still be a valid index into frames.
         */
        private void showPreviewDialog(int position) {
            // Inflate the layout using LayoutInflater of the Activity or View context
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with a null parent because the dialog provides its own window.
            View dialogView = inflater.inflate(LayoutIds.PREVIEW_DIALOG, null);

            // Create AlertDialog without setting a root view directly
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .create();

            // Set the custom view for the dialog
            dialog.setView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // Make the background of the dialog transparent
            Window window = dialog.getWindow();
            // A transparent window background lets only the inflated layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Get references to dialog views
            TextView actionButton = dialogView.findViewById(ViewIds.actionButton);
            TextView commentText = dialogView.findViewById(ViewIds.commentText);
            ImageView imageView = dialogView.findViewById(ViewIds.previewImage);
            ImageView closeIcon = dialogView.findViewById(ViewIds.closeIcon);

            // Set text for the dialog views using string resources
            commentText.setText(SingleLandscape.this.getResources().getString(StringIds.PREVIEW_SUBTITLE));
            actionButton.setText(SingleLandscape.this.getResources().getString(StringIds.UNLOCK_ACTION));

            // Load the image using Glide
            Glide.with(activity).load(frames.get(position).thumbnail).into(imageView);

            // Set onClickListener for action button
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares against the current string resource, so the text must match
                    // USE_ACTION exactly to take the use path.
                    if (actionButton.getText().toString().equals(SingleLandscape.this.getResources().getString(StringIds.USE_ACTION))) {
                        dialog.dismiss();
                        if (key.equals("1")) {
                            Intent intent = new Intent(SingleLandscape.this, SingleLandscapeEdit.class);
                            intent.putExtra("image", frames.get(position).image);
                            // This result intent names SingleLandscapeEdit as its component. The
                            // caller still receives it as the result, with the "image" extra.
                            SingleLandscape.this.activity.setResult(Activity.RESULT_OK, intent);
                            SingleLandscape.this.activity.finish();
                        } else {
                            Intent intent = new Intent(activity, SingleLandscapeEdit.class);
                            intent.putExtra("image", frames.get(position).image);
                            activity.startActivity(intent);
                        }
                    } else {
                        Glide.with(activity).load(frames.get(position).image).into(imageView);
                        // The key combines the "l_" prefix with the frame's server id, so the flag
                        // is tied to the id rather than to the list position.
                        databaseHelper.putValue("l_" + frames.get(position).id, "1");
                        actionButton.setText(SingleLandscape.this.getResources().getString(StringIds.USE_ACTION));
                        notifyDataSetChanged();
                    }
                }
            });

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        /**
         * Shows the locked-frame notice. Its button rebinds the rows, opens the preview dialog for
         * the same position and then dismisses this dialog. Nothing is stored here; the unlock
         * happens in the preview dialog.
         */
        private void showLockDialog(int position) {

            // Inflate the dialog layout
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(LayoutIds.LOCK_DIALOG, null);

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            AlertDialog dialog = builder.create();
            dialog.setView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // Set the background to transparent
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Initialize UI components
            TextView purchaseButton = dialogView.findViewById(ViewIds.purchaseButton);
            TextView titleText = dialogView.findViewById(ViewIds.lockTitle);
            TextView descText = dialogView.findViewById(ViewIds.lockDescription);
            ImageView fullImage = dialogView.findViewById(ViewIds.lockImage);
            ImageView closeIcon = dialogView.findViewById(ViewIds.closeIcon);

            Glide.with(activity).load(DrawableRes.LOCK_ICON).into(fullImage);

            // Set text from resources
            titleText.setText(SingleLandscape.this.getResources().getString(StringIds.LOCK_TITLE));
            purchaseButton.setText(SingleLandscape.this.getResources().getString(StringIds.WATCH_AD));
            descText.setText(SingleLandscape.this.getResources().getString(StringIds.LOCK_MESSAGE));

            purchaseButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    notifyDataSetChanged();
                    // The preview is shown before this dialog is dismissed, and both use the same
                    // position.
                    showPreviewDialog(position);
                    dialog.dismiss();
                }
            });

            closeIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Finds the row's views once per inflated row, so bindItem can reuse them when rows are
     * recycled. All the ids come from the ITEM_FRAME layout.
     */
    public class SingleLandscapeViewHolder extends RecyclerView.ViewHolder {

        /**
         * The two badges are only read and hidden by this class, never shown.
         */
        private ImageView imageView,lockBadge,premiumBadge;

        private RelativeLayout container;

        public SingleLandscapeViewHolder(View itemView) {
            super(itemView);

            //Initializing the item views

            imageView = itemView.findViewById(ViewIds.itemImage);
            container = itemView.findViewById(ViewIds.itemContainer);
            premiumBadge = itemView.findViewById(ViewIds.premiumBadge);
            lockBadge = itemView.findViewById(ViewIds.lockBadge);

        }
    }


}

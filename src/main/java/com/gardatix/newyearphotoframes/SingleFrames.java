/*
 * Fetches a list of single portrait frames from a backend as JSON, shows their thumbnails in a
 * two-column grid, and shows an adaptive banner ad in a container on the same screen. onCreate
 * reads the launch mode, sets up the ad and the grid, and calls loadFrames last; the adapter is
 * created only after a response with status 1 has filled the shared frames list. A tapped frame is
 * either sent back to the calling activity as a result (launch mode "1") or opened in
 * SingleFrameEdit, passed as the "image" extra. The adapter's dialogs reach the activity through
 * the static instance field and record unlocked frames through DatabaseHelper.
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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleFrames extends BaseActivity {
    FrameAdapter frameAdapter;
    /**
     * Taken from the "key" intent extra; "1" makes a chosen frame go back to the caller through
     * setResult, and any other value, including this default, starts the editor instead.
     */
    public String launchMode = "0";
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView titleText;
    ImageView backButton;
    /**
     * FrameItem objects filled by loadFrames; the adapter is given this same list object.
     */
    ArrayList frames = new ArrayList();
    /**
     * Set in onCreate so the adapter's dialogs can set the result on this activity and finish it;
     * cleared when that activity is destroyed.
     */
    public static SingleFrames instance;
    private AdView adView;
    LinearLayout adContainer;

    /**
     * Retry settings for the frames request: getCurrentTimeout() returns 50000,
     * getCurrentRetryCount() returns 10, and retry() gives up at once by rethrowing the error, so
     * the error listener hears it.
     */
    class RequestRetryPolicy implements RetryPolicy {
        RequestRetryPolicy() {
        }

        @Override
        public void retry(VolleyError volleyError) throws VolleyError {
            throw volleyError;
        }

        @Override
        public int getCurrentTimeout() {
            // Volley reads this value in milliseconds, so each attempt may wait 50 seconds.
            return 50000;
        }

        @Override
        public int getCurrentRetryCount() {
            return 10;
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ContextWrapperHelper.wrap(context));
    }

    /**
     * Converts the screen width from pixels to dp, since the adaptive banner size takes a dp
     * width; e.g. 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);

        int adWidthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_single_frames);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.main), (view, windowInsets) -> applyInsetsPadding(view, windowInsets));

        instance = this;

        if (getIntent().getStringExtra("key") != null) {
            this.launchMode = getIntent().getStringExtra("key");
        }
        adContainer = findViewById(ViewIds.ad_container);

        // The AdView is built in code; it gets its unit id here and its size in loadBannerAd, both
        // before loadAd, as the ads SDK requires.
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.banner_ad_unit_id));
        adContainer.addView(adView);
        loadBannerAd();

        this.recyclerView = (RecyclerView) findViewById(ViewIds.frames_list);
        this.backButton = (ImageView) findViewById(ViewIds.back_button);
        titleText = (TextView) findViewById(ViewIds.title_text);
        this.progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrames.this.onBackPressed();
            }
        });
        titleText.setText(getResources().getString(StringIds.single_frames_title));
        // Tells RecyclerView its own size does not change with adapter content, so item changes
        // don't force it to re-measure itself.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Called after the layout manager is set, since the response handler attaches the adapter
        // to this RecyclerView.
        loadFrames();
    }

    private static WindowInsetsCompat applyInsetsPadding(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // The size is computed from the current screen width each time and must be on the view
        // before loadAd.
        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed list is not kept alive through the field the adapter reaches it by.
        if (instance == this) {
            instance = null;
        }
    }

    public void loadFrames() {
        // Emptied first so a repeat call doesn't append a second copy of every frame.
        this.frames.clear();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request framesRequest = new StringRequest(Request.Method.GET, "https://backend.example/newyear3jkt/api/app_single_portrait_frames", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String str) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    try {
                        // Only status 1 builds the grid; any other status does nothing, so the
                        // progress bar stays visible and no adapter is set.
                        if (jSONObject.getInt("status") == 1) {
                            // 8 is View.GONE.
                            progressBar.setVisibility(8);
                            JSONArray jSONArray = jSONObject.getJSONArray("result");
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                                // Each result entry must have an integer "id" and string "image"
                                // and "thumbnail_image"; a missing field throws JSONException into
                                // the catch below, and entries read before it stay in frames.
                                frames.add(new FrameItem(jSONObject2.getInt("id"), jSONObject2.getString("image"), jSONObject2.getString("thumbnail_image")));
                            }
                            // A new adapter is built around the shared list on each successful
                            // load.
                            frameAdapter = new FrameAdapter(SingleFrames.this, frames);
                            recyclerView.setAdapter(frameAdapter);
                        }
                    } catch (Exception e) {
                        // Reached when the body parses as JSON but a field read fails; 0 is
                        // Toast.LENGTH_SHORT, and the progress bar is left showing.
                        Toast.makeText(SingleFrames.this, "There is something wrong , try again later", 0).show();
                        e.printStackTrace();

                    }
                } catch (Exception e2) {
                    // Reached when the body is not a JSON object at all.
                    Toast.makeText(SingleFrames.this, "There is something wrong , try again later", 0).show();
                    e2.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors and timeouts end here, since the retry policy rethrows at once;
                // unlike the parse-failure paths, this one hides the progress bar.
                progressBar.setVisibility(8);
                Toast.makeText(SingleFrames.this, "There is something wrong , try again later", 0).show();
            }
        });
        // Set before the request is queued, so it applies from the first attempt.
        framesRequest.setRetryPolicy(new RequestRetryPolicy());
        requestQueue.add(framesRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Binds FrameItem thumbnails into grid cells and runs the tap, locked-frame and unlock flows;
     * helper records the frames that were unlocked.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList frames;
        private DatabaseHelper helper;

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView frameImage;
            private ImageView lockBadge;
            private RelativeLayout overlayLayout;
            private ImageView premiumBadge;

            public FrameViewHolder(View itemView) {
                super(itemView);


                this.frameImage = (RoundedImageView) itemView.findViewById(ViewIds.frame_image);

                this.overlayLayout = (RelativeLayout) itemView.findViewById(ViewIds.frame_overlay);
                this.lockBadge = (ImageView) itemView.findViewById(ViewIds.lock_badge);
                this.premiumBadge = (ImageView) itemView.findViewById(ViewIds.premium_badge);

            }
        }

        @Override
        public int getItemCount() {
            return this.frames.size();
        }

        /**
         * Shows a dialog for the frame at adapter position i whose action button leads on to
         * showUnlockDialog for that same position; the ColorDrawable(0) background is fully
         * transparent, so only the inflated layout's own shapes show.
         */
        private void showLockedDialog(final int i) {
            final AlertDialog create;
            View inflate = LayoutInflater.from(this.context).inflate(LayoutIds.dialog_locked_frame, null);
            create = new android.app.AlertDialog.Builder(this.context).create();
            create.setView(inflate);
            create.setCancelable(true);
            create.setCanceledOnTouchOutside(true);
            create.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            final TextView textView3 = (TextView) inflate.findViewById(ViewIds.locked_dialog_action);
            final TextView textView4 = (TextView) inflate.findViewById(ViewIds.locked_dialog_title);
            final TextView textView5 = (TextView) inflate.findViewById(ViewIds.locked_dialog_message);
            ImageView imageView2 = (ImageView) inflate.findViewById(ViewIds.locked_dialog_image);
            View imageView3 = (ImageView) inflate.findViewById(ViewIds.dialog_close);
            Glide.with(this.context).load(DrawableRes.locked_frame_image).into(imageView2);
            textView4.setText(SingleFrames.this.getResources().getString(StringIds.locked_dialog_title));
            textView3.setText(SingleFrames.this.getResources().getString(StringIds.locked_dialog_action));
            textView5.setText(SingleFrames.this.getResources().getString(StringIds.locked_dialog_message));
            textView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyDataSetChanged();
                    showUnlockDialog(i);
                    create.dismiss();
                }
            });
            imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    create.dismiss();
                }
            });
            create.show();
        }

        /**
         * Two-step dialog whose state is the action label's text: it opens with the thumbnail, the
         * first tap unlocks the frame, and once the label reads use_frame the next tap uses the
         * frame.
         */
        private void showUnlockDialog(int position) {
            View inflate = LayoutInflater.from(this.context).inflate(LayoutIds.dialog_unlock_frame, null);
            AlertDialog create = new android.app.AlertDialog.Builder(this.context).create();
            create.setView(inflate);
            create.setCancelable(true);
            create.setCanceledOnTouchOutside(true);
            create.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            final TextView textView = (TextView) inflate.findViewById(ViewIds.unlock_dialog_action);
            final TextView textView2 = (TextView) inflate.findViewById(ViewIds.unlock_dialog_message);
            final ImageView imageView = (ImageView) inflate.findViewById(ViewIds.unlock_dialog_preview);
            final View imageView2 = (ImageView) inflate.findViewById(ViewIds.dialog_close);
            textView2.setText(SingleFrames.this.getResources().getString(StringIds.unlock_dialog_message));
            textView.setText(SingleFrames.this.getResources().getString(StringIds.unlock_dialog_action));
            Glide.with(this.context).load(((FrameItem) this.frames.get(position)).thumbnail).into(imageView);

            final int i = position;
            final AlertDialog finalCreate = create;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label already equals use_frame, so this frame was unlocked in this
                    // dialog and the tap now leaves the dialog to use it.
                    if (textView.getText().toString().equals(SingleFrames.this.getResources().getString(StringIds.use_frame))) {
                        finalCreate.dismiss();
                        if (launchMode.equals("1")) {
                            Intent intent = new Intent(SingleFrames.this, SingleFrameEdit.class);
                            intent.putExtra("image", ((FrameItem) frames.get(i)).image);
                            // -1 is Activity.RESULT_OK; the result is set on the activity that
                            // onCreate stored, and finishing it delivers the "image" extra to
                            // whoever started it for a result.
                            SingleFrames.instance.setResult(-1, intent);
                            SingleFrames.instance.finish();
                            return;
                        }
                        Intent intent = new Intent(context, SingleFrameEdit.class);
                        intent.putExtra("image", ((FrameItem) frames.get(i)).image);
                        context.startActivity(intent);
                        return;
                    }
                    // First tap: the preview swaps from thumbnail to full image, the frame is
                    // recorded under "s_" plus its id (id 12 gives key "s_12") with value "1", and
                    // the label changes so the next tap takes the branch above.
                    Glide.with(context).load(((FrameItem) frames.get(i)).image).into(imageView);
                    helper.putValue("s_" + ((FrameItem) frames.get(i)).id, "1");
                    textView.setText(SingleFrames.this.getResources().getString(StringIds.use_frame));
                    // Rebinds every cell so the grid reflects the unlock.
                    notifyDataSetChanged();
                }
            });
            final AlertDialog finalCreate1 = create;
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalCreate1.dismiss();
                }
            });
            create.show();
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the adapter's context and attachToRoot false, since RecyclerView adds
            // the cell itself.
            return new FrameViewHolder(LayoutInflater.from(this.context).inflate(LayoutIds.item_frame, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFrame((FrameViewHolder) holder, position);
        }

        /**
         * Loads the thumbnail and sets a tap listener; both badges are set to GONE (8) here, and
         * the listener checks for VISIBLE (0) to choose between the locked, premium and plain
         * paths.
         */
        public void bindFrame(final FrameViewHolder holder, final int i) {
            final FrameItem item = (FrameItem) this.frames.get(i);
            Glide.with(this.context).load(item.getThumbnail()).into(holder.frameImage);
            holder.lockBadge.setVisibility(8);
            holder.premiumBadge.setVisibility(8);

            holder.overlayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.lockBadge.getVisibility() == 0) {
                        // The dialogs use the holder's current adapter position, while the plain
                        // paths below use the item and index captured at bind time.
                        showLockedDialog(holder.getAdapterPosition());
                    } else if (holder.premiumBadge.getVisibility() == 0) {
                        showUnlockDialog(holder.getAdapterPosition());
                    } else if (launchMode.equals("1")) {
                        Intent intent = new Intent(SingleFrames.this, SingleFrameEdit.class);
                        intent.putExtra("image", item.getImage());
                        SingleFrames.instance.setResult(-1, intent);
                        SingleFrames.instance.finish();
                    } else {
                        int index = i;
                        Context context;
                        Intent intent;

                        // Index 0 and indexes 3, 7, 11 and so on take the first branch, since e.g.
                        // (3+1)%4 == 0; both branches start SingleFrameEdit from this activity
                        // with the frame's "image" extra.
                        if (index == 0 || (index + 1) % 4 == 0) {
                            context = SingleFrames.this;
                            intent = new Intent(SingleFrames.this, SingleFrameEdit.class);
                        } else {
                            context = SingleFrames.this;
                            intent = new Intent(SingleFrames.this, SingleFrameEdit.class);
                        }
                        context.startActivity(intent.putExtra("image", item.getImage()));
                    }
                }
            });
        }

        /**
         * Keeps the passed list itself, so frames added to the activity's list show up here; a
         * DatabaseHelper is created per adapter for the unlock records.
         */
        public FrameAdapter(Context context, ArrayList frames) {
            this.context = context;
            this.frames = frames;
            this.helper = new DatabaseHelper(context);
        }
    }
}

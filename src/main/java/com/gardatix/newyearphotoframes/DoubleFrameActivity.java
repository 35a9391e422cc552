package com.gardatix.newyearphotoframes;

import K0.d_2;
import K0.g_2;
import K0.h_2;
import K0.i_2;
import K0.m_2;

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

import androidx.core.view.G_2;
import androidx.core.view.v_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.BaseActivity;
import app.ContextWrapperHelper;
import app.DrawableRes;
import app.FrameItem;
import app.LayoutIds;
import app.StringIds;
import app.ViewIds;

import data.DatabaseHelper;

import h0.n_2;
import h0.o_2;
import h0.q_2;
import h0.t_2;

import i0.k_2;
import i0.l_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows frames fetched from the server in a one-column grid. A tap either returns the frame URL to
 * the caller or opens DoubleFrameEdit.
 */
public class DoubleFrameActivity extends BaseActivity {
    // Last created instance; the chosen frame is returned through it
    public static DoubleFrameActivity instance;
    /**
     * Only "1" makes a tap return the chosen frame through setResult. Any other value, or no "key"
     * extra, opens the editor instead.
     */
    public String editMode = "0";
    LinearLayout adContainer;
    private RecyclerView recyclerView;
    private TextView titleView;
    private ImageView backButton;
    private FrameAdapter adapter;
    private DatabaseHelper databaseHelper;
    public ArrayList frames = new ArrayList();
    private ProgressBar progressBar;
    private TextView emptyView;
    private i_2 adView;

    private h_2 getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts the width to dp, truncating. For example, 1080 px at density 2.625 gives 411.
        int adWidth = (int) (adWidthPixels / density);
        return h_2.a(this, adWidth);
    }

    private static G_2 applyWindowInsets(View view, G_2 insets) {
        androidx.core.graphics.f_2 initialPadding = insets.f(G_2.m_2.b());
        // setPadding takes left, top, right, bottom in that order. The insets are returned
        // unchanged.
        view.setPadding(initialPadding.a, initialPadding.b, initialPadding.c, initialPadding.d);
        return insets;
    }

    private void loadBannerAd() {
        g_2 adRequest = new g_2.a_2().g();
        h_2 adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.setAdListener(new d_2() {
            @Override
            public void f(m_2 errorCode) {
                super.f(errorCode);
            }
        });
        adView.b(adRequest);
    }

    public void loadFrames() {
        progressBar.setVisibility(View.VISIBLE);
        String url = "http://api.example/newyear3jkt/api/app_single_landscape_frames";
        n_2 requestQueue = l_2.a(this);
        // Cleared before each request so a reload does not append duplicates. The adapter wraps
        // this same list.
        frames.clear();
        new StringBuilder().append(" ========url============ ").append(url.replace(" ", "%20"));
        h0.m_2 frameRequest = new k_2(0, url, new o_2.b_2() {
            @Override
            public void a(Object response) {
                parseResponse((String) response);
            }

            public void parseResponse(String response) {
                new StringBuilder().append("=======response=======").append(response.trim());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    new StringBuilder().append("=======jsonObject=======").append(jsonObject);
                    try {
                        // A missing "status" or "result" key throws into the inner catch, which
                        // hides both the progress bar and the empty view. Any status other than 1
                        // shows the empty view instead.
                        if (jsonObject.getInt("status") == 1) {
                            progressBar.setVisibility(View.GONE);
                            JSONArray inArray = jsonObject.getJSONArray("result");
                            new StringBuilder().append("=======inArray===========").append(inArray);
                            // If one item lacks "id", "image" or "thumbnail_image", control jumps
                            // to the catch. Earlier items stay in frames, but no adapter is
                            // attached for this response.
                            for (int i = 0; i < inArray.length(); i++) {
                                JSONObject object = inArray.getJSONObject(i);
                                frames.add(new FrameItem(object.getInt("id"), object.getString("image"), object.getString("thumbnail_image")));
                            }
                            if (frames.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(new GridLayoutManager(DoubleFrameActivity.this, 1));
                            // A new adapter is built per successful response, sharing the frames
                            // list.
                            adapter = new FrameAdapter(DoubleFrameActivity.this, frames);
                            recyclerView.setAdapter(adapter);
                            adapter.i();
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
                    // This catch is reached when the body is not valid JSON. The empty view is
                    // left as it was.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(DoubleFrameActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new o_2.a_2() {
            @Override
            public void a(t_2 error) {
                // Network errors only hide the progress bar. No message is shown and the empty
                // view is unchanged.
                progressBar.setVisibility(View.GONE);
                new StringBuilder().append("error => ").append(error.toString());
            }
        });
        frameRequest.J(new q_2() {
            @Override
            public int b() {
                return 50000;
            }

            @Override
            public int c() {
                return 10;
            }

            @Override
            public void a(t_2 error) {
            }
        });
        requestQueue.a(frameRequest);
        requestQueue.d().clear();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityDoubleFrame);
        v_2.t0(findViewById(ViewIds.main), (view, insets) -> applyWindowInsets(view, insets));
        // Set on every creation, so instance always refers to the most recent DoubleFrameActivity.
        // The adapter sets its result and finishes it through this field.
        instance = this;
        databaseHelper = new DatabaseHelper(this);
        // Read twice: a null extra keeps the default "0".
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
        // The unit id is set and the view added to its container before loadBannerAd() sets the
        // size and sends the request.
        adView = new i_2(this);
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

    public class FrameAdapter extends RecyclerView.h_2 {
        Context context;
        private ArrayList items;
        private DatabaseHelper databaseHelper;

        public FrameAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
            this.databaseHelper = new DatabaseHelper(context);
        }

        @Override
        public FrameViewHolder m(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemFrame, parent, false);
            return new FrameViewHolder(view);
        }

        @Override
        public void k(RecyclerView.C_2 holder, int position) {
            bindItem((FrameViewHolder) holder, position);
        }

        public void bindItem(FrameViewHolder holder, int position) {
            FrameItem item = (FrameItem) items.get(position);
            // The thumbnail view is filled from frameUrl, the same URL later passed to the editor.
            com.bumptech.glide.b_2.u(context).t(item.frameUrl).q0(holder.thumbnail);
            // Both icons are hidden on every bind, so a recycled holder never keeps another item's
            // lock or preview state.
            holder.lockIcon.setVisibility(View.GONE);
            holder.previewIcon.setVisibility(View.GONE);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StringBuilder().append("=========key========").append(editMode);
                    // Checked in order: lock icon, then preview icon, then edit mode.
                    if (holder.lockIcon.getVisibility() == View.VISIBLE) {
                        showUnlockDialog(holder.k());
                    } else if (holder.previewIcon.getVisibility() == View.VISIBLE) {
                        showPreviewDialog(holder.k());
                    } else if (editMode.equals("1")) {
                        Intent intent = new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class);
                        intent.putExtra("image", item.frameUrl);
                        // Goes through instance rather than the enclosing activity. The two are
                        // the same unless a newer DoubleFrameActivity was created.
                        instance.setResult(Activity.RESULT_OK, intent);
                        instance.finish();
                    } else if (position == 0 || (position + 1) % 4 == 0) {
                        // Both branches open the editor the same way
                        DoubleFrameActivity.this.startActivity(new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class)
                                .putExtra("image", item.frameUrl));
                    } else {
                        DoubleFrameActivity.this.startActivity(new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class)
                                .putExtra("image", item.frameUrl));
                    }
                }
            });
        }

        /**
         * Unlock prompt for one position. Its button opens the preview dialog for that same
         * position before dismissing itself.
         */
        private void showUnlockDialog(int position) {
            View view = LayoutInflater.from(context).inflate(LayoutIds.dialogUnlock, null);
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
            // is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            TextView previewButton = view.findViewById(ViewIds.previewButton);
            TextView titleText = view.findViewById(ViewIds.unlockTitle);
            TextView messageText = view.findViewById(ViewIds.unlockMessage);
            ImageView lockImage = view.findViewById(ViewIds.lockImage);
            ImageView closeButton = view.findViewById(ViewIds.closeButton);
            titleText.setText(getResources().getString(StringIds.unlockTitle));
            previewButton.setText(getResources().getString(StringIds.unlockButtonText));
            messageText.setText(getResources().getString(StringIds.unlockMessage));
            com.bumptech.glide.b_2.u(context)
                    .s(DrawableRes.lockImage)
                    .q0(lockImage);
            previewButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    i();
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
         * Two-step preview. A tap while the button label differs from "Start Editing" stores a
         * flag and relabels the button. The next tap opens the editor or returns the result.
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
            TextView lockMessage = view.findViewById(ViewIds.previewMessage);
            lockMessage.setText(getResources().getString(StringIds.previewMessage));
            startButton.setText(getResources().getString(StringIds.previewButtonText));
            com.bumptech.glide.b_2.u(context)
                    .t(((FrameItem) items.get(position)).frameUrl)
                    .q0(previewImage);
            startButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Compares the visible label with a literal. If StringIds.previewButtonText
                    // already reads "Start Editing", the first tap goes straight to editing and
                    // nothing is saved.
                    if (startButton.getText().toString().equals("Start Editing")) {
                        dialog.dismiss();
                        if (editMode.equals("1")) {
                            Intent intent = new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class);
                            intent.putExtra("image", ((FrameItem) items.get(position)).frameUrl);
                            instance.setResult(Activity.RESULT_OK, intent);
                            instance.finish();
                        } else {
                            // context is the activity passed to the adapter's constructor.
                            context.startActivity(new Intent(context, DoubleFrameEdit.class)
                                    .putExtra("image", ((FrameItem) items.get(position)).frameUrl));
                        }
                    } else {
                        com.bumptech.glide.b_2.u(context)
                                .t(((FrameItem) items.get(position)).frameUrl)
                                .q0(previewImage);
                        // Key is built from the frame id; for example, id 12 gives "double_12"
                        // with value "1".
                        databaseHelper.saveValue("double_" + ((FrameItem) items.get(position)).id, "1");
                        startButton.setText("Start Editing");
                        i();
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
        public int e() {
            // Follows the shared frames list, which loadFrames() clears before each fetch.
            return items.size();
        }

        public class FrameViewHolder extends RecyclerView.C_2 {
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

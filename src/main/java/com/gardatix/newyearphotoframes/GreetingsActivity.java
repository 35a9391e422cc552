/*
 * Shows a two-column grid of greeting frames fetched as JSON from a remote endpoint, with an
 * adaptive banner ad under the title. onCreate binds the views, starts the ad and calls
 * loadFrames, whose Volley listener parses the "result" array into FrameItem objects and only then
 * builds and attaches the FrameAdapter. Each cell loads its full image with Glide. A tap either
 * returns the image address to the calling screen, when the key extra is "1", or opens
 * GreetingEditActivity with that address. The activity and the adapter share the frames list, and
 * the click handler reaches the activity through the instance field to set the result and finish.
 */
package com.gardatix.newyearphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import common.BaseActivity;
import common.ContextWrapperHelper;
import common.FrameItem;
import common.LayoutIds;
import common.StringIds;
import common.ViewIds;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GreetingsActivity extends BaseActivity {

    private ImageView backButton;
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private FrameAdapter adapter;
    /**
     * Raw list that holds only FrameItem objects; the same list object is handed to the adapter,
     * so items added here are what the grid shows.
     */
    private ArrayList frames = new ArrayList();
    private AdView adView;
    private RequestQueue requestQueue;
    LinearLayout adContainer;
    /**
     * Mode flag read by the click handler: "1" makes a tap return the image to the caller, and any
     * other value, including this default "0", opens the editor.
     */
    public String key = "0";
    /**
     * Set to this in onCreate; the view holder uses it to call setResult and finish on this
     * activity.
     */
    public GreetingsActivity instance;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity, including the strings set below, goes through
        // the context returned by ContextWrapperHelper.wrap.
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityGreetings);
        View view=findViewById(ViewIds.greetingsRoot);
        // Pads the root by the system bar insets so content is not drawn under the status or
        // navigation bar; the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        instance=this;
        // The extra only replaces the default when present, so a plain launch keeps key at "0" and
        // taps open the editor.
        if(getIntent().getStringExtra("key")!=null){
            key=getIntent().getStringExtra("key");
        }
        backButton = (ImageView) findViewById(ViewIds.backImage);
        recyclerView = (RecyclerView) findViewById(ViewIds.recyclerView);
        titleView = (TextView) findViewById(ViewIds.titleText);
        emptyView = (TextView) findViewById(ViewIds.emptyText);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        adContainer = (LinearLayout) findViewById(ViewIds.adLayout);
        // The ad view is built in code and needs its unit id and, inside loadAd, its size before
        // the ad request is made.
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.adUnitId));
        adContainer.addView(adView);
        loadAd();
        titleView.setText(getResources().getString(StringIds.greetingsTitle));
        // Called after all views are bound, because the response callback changes progressBar,
        // emptyView and recyclerView.
        loadFrames();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent width, e.g. 1080 px at density 2.75 gives 392,
        // which is the width the adaptive banner is sized for.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // The listener only forwards to the base class, so a failed ad simply leaves the container
        // empty.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


    private void loadFrames()
    {
        progressBar.setVisibility(View.VISIBLE);
        // The queue is created once and reused; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(GreetingsActivity.this);
        }
        String url = "http://api.example/newyear3jkt/api/app_greetings_frames";
        // Despite its name, this is a GET request whose body is delivered to the listener as a
        // String.
        Request postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseResponse(((String) response));
                    }

                    public void parseResponse(String response) {
                        JSONObject jsonObject= null;
                        JSONArray inArray;
                        try
                        {
                            jsonObject = new JSONObject(response);
                            try
                            {
                                // A status other than 1 only hides the spinner; no toast is shown
                                // and the empty text keeps its layout visibility.
                                if(jsonObject.getInt("status")==1)
                                {
                                    progressBar.setVisibility(View.GONE);
                                    inArray=jsonObject.getJSONArray("result");
                                    // A missing id, image or thumbnail_image key throws here and
                                    // lands in the inner catch; items already added stay in
                                    // frames, but no adapter is attached.
                                    for(int i=0;i<inArray.length();i++)
                                    {
                                        JSONObject js=inArray.getJSONObject(i);
                                        FrameItem frame=new FrameItem();
                                        frame.id=js.getInt("id");
                                        frame.image=js.getString("image");
                                        frame.thumbnail=js.getString("thumbnail_image");
                                        // Items are appended, not replacing earlier ones;
                                        // loadFrames runs only from onCreate, so the list starts
                                        // empty.
                                        frames.add(frame);
                                    }
                                    if(frames.size()==0)
                                    {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.setLayoutManager(new GridLayoutManager(GreetingsActivity.this, 2));
                                    // The adapter receives the same list object and the current
                                    // key, which decides what a tap does.
                                    adapter = new GreetingsActivity.FrameAdapter(GreetingsActivity.this, frames,key);
                                    recyclerView.setAdapter(adapter);
                                }
                                else
                                {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                            catch(Exception ex)
                            {
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                Toast.makeText(GreetingsActivity.this,"There is something wrong , try again later",Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }
                        }
                        catch(Exception ex)
                        {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(GreetingsActivity.this,"There is something wrong , try again later",Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts only hide the spinner; no message is shown.
                progressBar.setVisibility(View.GONE);
            }
        });
        // Each attempt may wait up to 50000 ms. retry rethrows the error it receives, so a failed
        // attempt goes straight to onErrorResponse; 10 is only the value getCurrentRetryCount
        // reports.
        postRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(postRequest);
        requestQueue.getCache().clear();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps waiting requests from being dispatched after the activity is
        // gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Declared as an inner class so its holders can reach the outer activity's instance,
     * startActivity and RESULT_OK.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        private ArrayList frames;
        private String key;
        Activity activity;

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.itemGreeting, parent, false);
            return new FrameViewHolder(itemView);
        }

        public FrameAdapter(Activity activity, ArrayList frames,String key) {
            this.frames = frames;
            this.activity=activity;
            this.key=key;
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private RelativeLayout container;

            public FrameViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(ViewIds.frameImage);
                container = (RelativeLayout) view.findViewById(ViewIds.frameItem);
            }

            /**
             * position is the bind-time index and is captured by the click listener below.
             */
            public void bindView(final int position) {
                // The list holds only FrameItem items, so the cast relies on that.
                final FrameItem frame = (FrameItem) frames.get(position);
                // Loads the full image address, not the thumbnail, and ties the request to the
                // activity's lifecycle.
                com.bumptech.glide.Glide.with(activity).load(frame.image).into(imageView);
                container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Pick mode: puts the image address in the "image" extra, returns
                        // RESULT_OK and closes the grid, so the caller must have started this
                        // screen for a result.
                        if( key.equals("1")) {
                            Intent intent = new Intent();
                            intent.putExtra("image",  frame.image);
                            instance.setResult(RESULT_OK, intent);
                            instance.finish();
                        } else {
                            // Matches positions 0, 3, 7, 11 and so on. Both branches start
                            // GreetingEditActivity with the same "image" extra; the first starts
                            // it from the outer activity, the second from the adapter's activity,
                            // which is the GreetingsActivity passed in when the adapter was built.
                            if(position==0|| (position+1)%4==0){
                                startActivity(new Intent(GreetingsActivity.this,
                                        GreetingEditActivity.class).putExtra("image",frame.image));
                            }
                            else
                            {
                                Intent intent=new Intent(activity, GreetingEditActivity.class);
                                intent.putExtra("image",frame.image);
                                activity.startActivity(intent);

                            }

                        }
                    }
                });

            }
        }
    }
}

/*
 * Shows a tabbed file browser with four fragment pages (images, videos, favourites, others) in a
 * ViewPager whose tabs come from a TabLayout. It also shows an adaptive banner ad in a container
 * and a share menu item that offers a plain-text message about the app. onCreate sets up the root
 * padding from insets, the back button, the ad and the pager in that order. onDestroy releases the
 * ad view. onResume sets the title to the app name each time the screen returns.
 */
package com.gardatix.newyearphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import common.ContextWrapperHelper;
import common.FavouritesFragment;
import common.ImagesFragment;
import common.LayoutIds;
import common.MenuIds;
import common.OthersFragment;
import common.StringIds;
import common.VideosFragment;
import common.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.appcompat.widget.ShareActionProvider;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FilesScreen extends AppCompatActivity {
    private ImageView backButton;
    TextView titleView;
    ViewPager viewPager;
    TabLayout tabLayout;
    private AdView adView;
    FrameLayout adContainer;
    /**
     * Every resource lookup in this activity, such as the title and the tab labels, goes through
     * the context returned by ContextWrapperHelper.wrap, because that context becomes the base
     * context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }
    
    /**
     * The title extra is the app name, and the text extra is the app name, a newline, then a store
     * listing address ending in this app's package name.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(StringIds.appName));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(StringIds.appName) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
        return shareIntent;
    }
 /**
  * Converts the display width from pixels to density-independent units, which the anchored
  * adaptive banner call expects; for example, 1080 px at density 2.625 gives 411.43, which the
  * cast truncates to 411.
  */
 private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
 /**
  * Sets the size on the AdView before the request because loadAd needs both the size and the unit
  * id already set, and onCreate supplies the unit id before calling this.
  */
 private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // The listener only forwards load failures to the base AdListener and adds no handling of
        // its own.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Pads the view by the system bar insets so content stays clear of the status and navigation
     * bars, and returns the insets unconsumed so children still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(statusBarInsets.left, statusBarInsets.top, statusBarInsets.right, statusBarInsets.bottom);
        return insets;
    }
 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityFiles);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.root), (v, insets) -> {
            return applyWindowInsets(v, insets);
        });
        titleView=findViewById(ViewIds.titleView);
        backButton=findViewById(ViewIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        // The AdView is built in code rather than inflated, so this activity owns it and destroys
        // it in onDestroy.
        adContainer = findViewById(ViewIds.adContainer);
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.adUnitId));
        adContainer.addView(adView);
        loadAd();

        tabLayout = findViewById(ViewIds.tabLayout);
        viewPager = findViewById(ViewIds.viewPager);

        // The adapter must be set before setupWithViewPager so the tabs are created from its page
        // titles, in the order the fragments were added.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }
 /**
  * Page order is fixed here: position 0 is images, 1 is videos, 2 is favourites and 3 is others,
  * and each title is paired with the fragment added in the same call.
  */
 private void setupViewPager(ViewPager viewPager) {
        FilesScreen.FragmentAdapter adapter = new FilesScreen.FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new ImagesFragment(), getResources().getString(StringIds.tabImages));
        adapter.addFragment(new VideosFragment(), getResources().getString(StringIds.tabVideos));
        adapter.addFragment(new FavouritesFragment(), getResources().getString(StringIds.tabFavourites));
        adapter.addFragment(new OthersFragment(), getResources().getString(StringIds.tabOthers));

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.shareMenu, menu);
        MenuItem shareItem = menu.findItem(ViewIds.shareButton);
        // Requires the share menu to declare a ShareActionProvider on the item with id
        // ViewIds.shareButton; the provider then launches the intent from createShareIntent when
        // tapped.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        shareActionProvider.setShareIntent(createShareIntent());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps two parallel lists in step through addFragment, so index i holds both a fragment and
     * its title; a position outside 0 to size-1 makes getItem or getPageTitle throw
     * IndexOutOfBoundsException.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        public FragmentAdapter(FragmentManager manager) {
            super(manager);
        }
    }
 public void updateTitle() {
        titleView.setText(getResources().getString(StringIds.appName));
    }
    @Override
    protected void onResume() {
        super.onResume();
    // Calling updateTitle here resets the title on every return to the foreground, not only on
    // creation.
    updateTitle();}
}

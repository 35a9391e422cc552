package com.gardatix.newyearphotoframes;

import common.BaseActivity;
import common.ContextWrapperHelper;
import common.LayoutIds;
import common.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The hub that HomeScreen and SelectLanguage lead to: one entry per section of the app.
 */
public class Home extends BaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityHub);
        openOnClick(ViewIds.singleEntry, SingleFrames.class);
        openOnClick(ViewIds.doubleEntry, DoubleFrameActivity.class);
        openOnClick(ViewIds.landscapeEntry, SingleLandscape.class);
        openOnClick(ViewIds.greetingsEntry, GreetingsActivity.class);
        openOnClick(ViewIds.wallpapersEntry, WallpaperActivity.class);
        openOnClick(ViewIds.filesEntry, FilesScreen.class);
        openOnClick(ViewIds.languageEntry, SelectLanguage.class);
    }

    private void openOnClick(int entryId, Class<?> screen) {
        findViewById(entryId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }
}

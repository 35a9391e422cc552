package com.gardatix.newyearphotoframes;

import common.BaseActivity;
import common.ContextWrapperHelper;
import common.LayoutIds;
import common.ViewIds;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows a saved image: the file whose path comes as extra "image".
 */
public class FullScreenActivity extends BaseActivity {
    ImageView imageView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityFullScreen);
        imageView = (ImageView) findViewById(ViewIds.fullImage);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image")));
    }
}

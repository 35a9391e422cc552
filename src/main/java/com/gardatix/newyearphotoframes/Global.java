package com.gardatix.newyearphotoframes;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

/**
 * App-wide state: the photo taken on HomeScreen, the text rendered by the text screens, and the
 * entry points for ads (no ad service is part of this build, so none ever shows).
 */
public class Global extends Application {
    private Bitmap bitmap;
    private byte[] textBytes;
    private boolean textCanceled;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Would show an interstitial first when withAd is set and one is loaded; none ever is, so
     * the screen starts at once. finishActivity closes the calling screen afterwards.
     */
    public void startOrShowAd(Activity activity, Intent intent, boolean withAd, boolean finishActivity) {
        activity.startActivity(intent);
        if (finishActivity) {
            activity.finish();
        }
    }

    /** The native ad never loads, so its container stays hidden. */
    public void loadNativeAd(Activity activity, FrameLayout container) {
        container.setVisibility(View.GONE);
    }

    /** No purchase exists in the app, so every user sees the free version. */
    public boolean isPremium() {
        return false;
    }

    public boolean isTextCanceled() {
        return textCanceled;
    }

    public void setTextCanceled(boolean textCanceled) {
        this.textCanceled = textCanceled;
    }

    public byte[] getTextBytes() {
        return textBytes;
    }

    public void setTextBytes(byte[] textBytes) {
        this.textBytes = textBytes;
    }
}

package com.gardatix.newyearphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void launchShowsTitleNextHintAdSlotAndAnimation() {
        HomeScreen activity = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertEquals("New Year Photo Frames", activity.titleView.getText().toString());
        assertEquals("Next", activity.nextButton.getText().toString());
        assertEquals("Tap the picture to choose a photo", activity.hintView.getText().toString());
        assertTrue(activity.adContainer.getChildAt(0) instanceof AdView);
        assertNotNull(activity.previewImage.getAnimation());
    }
}

package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextWidthCacheTest {
    private int changes;
    private int stateChanges;

    private final g_2.b_2 callback = new g_2.b_2() {
        @Override
        public void a() {
            changes++;
        }

        @Override
        public int[] getState() {
            return new int[0];
        }

        @Override
        public boolean onStateChange(int[] state) {
            stateChanges++;
            return false;
        }
    };

    @Test
    public void widthIsMeasuredOnceAndKeptUntilMarkedStale() {
        g_2 cache = new g_2(callback);
        float shortWidth = cache.f("ab");
        assertTrue(shortWidth > 0);
        assertEquals(shortWidth, cache.f("a much longer text"), 0f);
        cache.i(true);
        assertTrue(cache.f("a much longer text") > shortWidth);
        cache.i(true);
        assertEquals(0f, cache.f(null), 0f);
    }

    @Test
    public void appearanceIsAppliedToThePaintAndTheCallbackIsTold() {
        Context context = RuntimeEnvironment.getApplication();
        g_2 cache = new g_2(callback);
        float before = cache.f("width");
        TextAppearance large = new TextAppearance(context, android.R.style.TextAppearance_Large);

        cache.h(large, context);
        assertSame(large, cache.d());
        assertEquals(large.textSize, cache.e().getTextSize(), 0f);
        assertEquals(1, changes);
        assertEquals(1, stateChanges);
        assertTrue(cache.f("width") != before);

        cache.h(large, context);
        assertEquals(1, changes);
    }
}

/*
 * Robolectric tests for choosing a language. Home's language entry opens SelectLanguage. Picking
 * an entry there stores the code in the LangPrefs preferences, restarts Home as a fresh task and
 * finishes. A HomeScreen started afterwards is expected to use the stored locale.
 */
package com.gardatix.newyearphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeAndLanguageTest {

    @Test
    public void homeLanguageEntryOpensSelectLanguage() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(ViewIds.languageEntry).performClick();
        assertEquals(SelectLanguage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingALanguageStoresItOpensHomeAndLocalisesEveryScreen() {
        SelectLanguage activity = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        // Reads the activity's recyclerView field directly, which has to stay accessible to the
        // test.
        RecyclerView list = activity.recyclerView;
        assertEquals(45, list.getAdapter().getItemCount());
        list.measure(0, 0);
        // A 20000 px tall layout makes enough rows exist for the holder at position 13 to be
        // found.
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder french = list.findViewHolderForAdapterPosition(13);
        assertEquals("French", ((TextView) french.itemView.findViewById(ViewIds.language_name)).getText().toString());
        assertEquals("français", ((TextView) french.itemView.findViewById(ViewIds.language_native_name)).getText().toString());

        french.itemView.findViewById(ViewIds.language_card).performClick();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LangPrefs", Context.MODE_PRIVATE);
        // The choice is saved as the code "fr" together with an isSelected flag set to true.
        assertEquals("fr", prefs.getString("code", null));
        assertTrue(prefs.getBoolean("isSelected", false));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Home has to start as a fresh task, with exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(activity.isFinishing());

        HomeScreen next = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // A screen created after the choice must use French as its first locale.
        assertEquals("fr", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}

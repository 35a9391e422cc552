/*
 * Exercises the wallpaper flow under Robolectric: entering the grid from Home, tapping a wallpaper
 * to edit it or to return it as a pick, and the editor's frames, filters, stickers, typed text,
 * background swap, save and exit. Most tests begin with openEditor, which waits until the shown
 * photo is the very bitmap ImageEditor holds as its first. Later assertions compare against that
 * shared editor state. Steps that depend on the network wait through waitUntil or filledHolder,
 * which keep running the main looper until a list fills or a view changes. withServerAnswering
 * points the JVM proxies at a local server to force refused or malformed answers.
 */
package com.gardatix.newyearphotoframes;

import static com.gardatix.newyearphotoframes.TestSupport.drawn;
import static com.gardatix.newyearphotoframes.TestSupport.opaquePixels;
import static com.gardatix.newyearphotoframes.TestSupport.relayout;
import static com.gardatix.newyearphotoframes.TestSupport.secondPointer;
import static com.gardatix.newyearphotoframes.TestSupport.stickerCount;
import static com.gardatix.newyearphotoframes.TestSupport.touch;
import static com.gardatix.newyearphotoframes.TestSupport.waitUntil;
import static com.gardatix.newyearphotoframes.TestSupport.withServerAnswering;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.xiaopo.flying.sticker.StickerView;

import common.StringIds;
import common.ViewIds;
import editor.ImageEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {
    /**
     * The first and second grid rows carry these two addresses, and the tests compare the extras
     * they see against them.
     */
    static final String WALLPAPER_1 = "http://greetingsapp.example/files/app_wallpapers/1.png";
    static final String WALLPAPER_2 = "http://greetingsapp.example/files/app_wallpapers/2.png";

    /** Lets the main looper run its frames (layout passes) too. */
    private static void frames() {
        // idleFor advances the looper clock by 100 ms, so delayed tasks such as frame callbacks
        // run too, not only the tasks due now that waitUntil's idle runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Keeps running frames until the adapter reports exactly count items and a holder is bound at
     * position, then returns that holder. For example, filledHolder(grid, 3, 1) yields the second
     * of three wallpapers once layout has bound it.
     */
    private static RecyclerView.ViewHolder filledHolder(RecyclerView list, int count, int position) {
        waitUntil(() -> {
            frames();
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count
                    && list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Gives null when the view has no drawable or a drawable that is not a BitmapDrawable, so
     * waiting loops can check for null before reading pixels.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Counts live Volley network dispatcher threads; a new started request queue adds dispatchers
     * of its own, so an unchanged count shows that no new queue was started.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }


    /**
     * The "image" extra names the wallpaper to edit. The identity check makes sure the editor has
     * loaded that image and handed the same bitmap to the view before any test step runs.
     */
    private static ActivityController<WallpaperEdit> openEditor() {
        ActivityController<WallpaperEdit> controller = Robolectric.buildActivity(WallpaperEdit.class,
                new Intent().putExtra("image", WALLPAPER_1)).setup();
        ImageView photo = controller.get().findViewById(ViewIds.photoImage);
        waitUntil(() -> shown(photo) != null && ImageEditor.getInstance().getFirstBitmap() == shown(photo));
        frames();
        return controller;
    }

    /**
     * Without a "key" extra, a tap starts the editor with the tapped wallpaper. With key "1", the
     * tap instead sets RESULT_OK with that wallpaper, finishes the grid and starts nothing.
     */
    @Test
    public void homeOpensTheWallpaperGridAndATapOpensTheEditorOrReturnsThePick() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(ViewIds.wallpapersEntry).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), open.getComponent().getClassName());

        WallpaperActivity list = Robolectric.buildActivity(WallpaperActivity.class, open).setup().get();
        RecyclerView grid = list.findViewById(ViewIds.recyclerView);
        RecyclerView.ViewHolder second = filledHolder(grid, 3, 1);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        second.itemView.performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(WallpaperEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(WALLPAPER_2, edit.getStringExtra("image"));

        WallpaperActivity pick = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent().putExtra("key", "1")).setup().get();
        filledHolder(pick.findViewById(ViewIds.recyclerView), 3, 0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(WALLPAPER_1, shadowOf(pick).getResultIntent().getStringExtra("image"));
        assertTrue(pick.isFinishing());
        assertNull(shadowOf(pick).getNextStartedActivity());
    }

    /**
     * A successful status with a body that is not JSON must still end in the generic error toast,
     * with the grid's spinner hidden.
     */
    @Test
    public void aBodyThatIsNotJsonShowsTheToast() throws Exception {
        withServerAnswering("<html>maintenance</html>", () -> {
            WallpaperActivity list = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, list.findViewById(ViewIds.progressBar).getVisibility());
        });
    }

    /**
     * The editor opens before the refusing server is installed, so its wallpaper loads normally.
     * Under the 403, both the grid's spinner and the sticker dialog's spinner must hide.
     */
    @Test
    public void aRefusedRequestStopsTheGridAndStickerSpinners() throws Exception {
        WallpaperEdit editor = openEditor().get();
        withServerAnswering("403 Forbidden", "no", () -> { // with no body Volley fails before any retry
            WallpaperActivity list = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
            waitUntil(() -> list.findViewById(ViewIds.progressBar).getVisibility() == View.GONE);
            editor.findViewById(ViewIds.layoutStickers).performClick();
            View progress = ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogProgress);
            waitUntil(() -> progress.getVisibility() == View.GONE);
        });

        // With normal answers back, the dialog loads two categories. Tapping the second one under
        // a 403 must first show the spinner and then hide it once the request fails.
        editor.findViewById(ViewIds.layoutStickers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(ViewIds.categoryRecycler);
        View progress = dialog.findViewById(ViewIds.dialogProgress);
        View other = filledHolder(categories, 2, 1).itemView;
        waitUntil(() -> progress.getVisibility() == View.GONE);
        withServerAnswering("403 Forbidden", "no", () -> {
            other.performClick();
            // Running the layout pass at once binds the tap's effect before any answer arrives, so
            // the visible spinner is checked while the request is still in flight.
            relayout(categories);
            assertEquals(View.VISIBLE, progress.getVisibility());
            waitUntil(() -> progress.getVisibility() == View.GONE);
        });
    }

    @Test
    public void theWallpaperMovesZoomsAndRotatesByTouch() {
        WallpaperEdit editor = openEditor().get();
        ImageView photo = editor.findViewById(ViewIds.photoImage);
        assertEquals(Color.rgb(10, 20, 70), shown(photo).getPixel(0, 0));

        // A one-finger drag from (100, 100) to (130, 90) moves the image by (30, -10), and the
        // matrix's translation entries must equal exactly that.
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 130, 90);
        touch(photo, MotionEvent.ACTION_UP, 130, 90);
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(-10f, values[Matrix.MTRANS_Y], 0.01f);

        // fingers 100 px apart level, then 200 px apart straight down: twice the size, a quarter turn
        touch(photo, MotionEvent.ACTION_DOWN, 200, 100);
        // secondPointer puts pointer index 1 into the action, so a second finger lands at (100,
        // 100) while the first stays at (200, 100).
        touch(photo, secondPointer(MotionEvent.ACTION_POINTER_DOWN), 200, 100, 100, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 100, 300, 100, 100);
        // Mapping the unit x vector shows scale and rotation together. The finger vector turns
        // from (100, 0) into (0, 200), twice as long and a quarter turn, so (1, 0) maps to (0, 2).
        float[] unit = {1, 0};
        photo.getImageMatrix().mapVectors(unit);
        assertEquals(0f, unit[0], 0.01f);
        assertEquals(2f, unit[1], 0.01f);
    }

    @Test
    public void aFrameFromTheServerLiesOverTheWallpaperUntilCleared() {
        WallpaperEdit editor = openEditor().get();
        editor.findViewById(ViewIds.layoutFrames).performClick();
        RecyclerView borders = editor.findViewById(ViewIds.borderRecycler);
        assertEquals(View.VISIBLE, borders.getVisibility());
        // Tapping the first frame row must load that frame over the wallpaper, with the expected
        // colour at its corner. The clear button then removes the drawable.
        filledHolder(borders, 3, 0).itemView.performClick();
        ImageView border = editor.findViewById(ViewIds.borderImage);
        waitUntil(() -> shown(border) != null);
        assertEquals(Color.rgb(30, 70, 180), shown(border).getPixel(0, 0));

        editor.findViewById(ViewIds.clearButton).performClick();
        assertNull(border.getDrawable());
    }

    @Test
    public void aFilterThumbnailFiltersTheWallpaper() {
        WallpaperEdit editor = openEditor().get();
        editor.findViewById(ViewIds.layoutFilters).performClick();
        Gallery gallery = editor.findViewById(ViewIds.filterGallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        gallery.performItemClick(null, 1, 1); // grayscale
        ImageView photo = editor.findViewById(ViewIds.photoImage);
        // Waits until the view shows ImageEditor's filtered copy and not the original, so the
        // pixel read below is the filtered one.
        waitUntil(() -> shown(photo) == ImageEditor.getInstance().getFirstFiltered()
                && shown(photo) != ImageEditor.getInstance().getFirstBitmap());
        // The starting pixel is rgb(10, 20, 70). After the filter, the three channels must agree
        // within 1 and red must land at 21, within 2.
        int pixel = shown(photo).getPixel(0, 0);
        assertEquals(Color.red(pixel), Color.green(pixel), 1);
        assertEquals(Color.green(pixel), Color.blue(pixel), 1);
        assertEquals(21, Color.red(pixel), 2);
    }

    @Test
    public void aStickerFromTheServerIsAddedToTheWallpaper() {
        // The sticker view starts fully transparent. Picking the first sticker of the second
        // category must close the dialog and later draw opaque pixels.
        WallpaperEdit editor = openEditor().get();
        StickerView stickers = editor.findViewById(ViewIds.stickerView);
        assertEquals(0, opaquePixels(drawn(stickers)));
        editor.findViewById(ViewIds.layoutStickers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        filledHolder(dialog.findViewById(ViewIds.categoryRecycler), 2, 1);
        filledHolder(dialog.findViewById(ViewIds.stickerRecycler), 3, 0).itemView.performClick();
        assertFalse(dialog.isShowing());
        waitUntil(() -> opaquePixels(drawn(stickers)) > 0);
    }

    @Test
    public void tappingTheShownCategoryTwiceListsItsStickersOnceOnTheSameQueue() {
        // Two taps on the category already shown put two sticker fetches in flight at once.
        // Afterwards the list must still hold three stickers, not a doubled list, and no new
        // dispatcher threads may have appeared.
        WallpaperEdit editor = openEditor().get();
        editor.findViewById(ViewIds.layoutStickers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(ViewIds.categoryRecycler);
        RecyclerView stickers = dialog.findViewById(ViewIds.stickerRecycler);
        View shown = filledHolder(categories, 2, 0).itemView;
        filledHolder(stickers, 3, 0);
        long threads = dispatchers();
        for (int i = 0; i < 2; i++) { // two fetches in flight at once
            shown.performClick();
            relayout(categories);
        }
        long end = System.currentTimeMillis() + 2000;
        // The condition turns true only after end has passed, so this runs frames for about two
        // seconds, giving both fetches time to answer.
        waitUntil(() -> {
            frames();
            return System.currentTimeMillis() > end;
        });
        assertEquals(3, stickers.getAdapter().getItemCount());
        assertEquals(threads, dispatchers());
    }

    @Test
    public void typedTextComesBackAsAStickerAndBackAddsNothing() {
        ActivityController<WallpaperEdit> controller = openEditor();
        WallpaperEdit editor = controller.get();
        editor.findViewById(ViewIds.layoutText).performClick();
        Intent text = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());

        TextActivity screen = Robolectric.buildActivity(TextActivity.class, text).setup().get();
        ((EditText) screen.findViewById(ViewIds.textInput)).setText("2025");
        screen.findViewById(ViewIds.textDone).performClick();
        // The editor is moved through pause and resume, as on returning from TextActivity, before
        // the sticker view is checked for drawn text.
        controller.pause().resume();
        frames();
        StickerView stickers = editor.findViewById(ViewIds.stickerView);
        assertTrue(opaquePixels(drawn(stickers)) > 0);

        // Backing out of a second TextActivity, followed by two more pause and resume rounds, must
        // add no sticker, so the count stays at one.
        editor.findViewById(ViewIds.layoutText).performClick();
        Robolectric.buildActivity(TextActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get().onBackPressed();
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(1, stickerCount(stickers));
    }

    @Test
    public void theChosenWallpaperReplacesTheShownOne() {
        WallpaperEdit editor = openEditor().get();
        // The background button opens the grid for a result with key "1". Feeding back the second
        // wallpaper must make the editor load it as its new first bitmap.
        editor.findViewById(ViewIds.layoutBackground).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("1", pick.getStringExtra("key"));

        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image", WALLPAPER_2));
        ImageView photo = editor.findViewById(ViewIds.photoImage);
        // Waiting for the second wallpaper's own corner colour, not just any bitmap, keeps the
        // check from passing while the first wallpaper is still shown.
        waitUntil(() -> shown(photo) != null && shown(photo).getPixel(0, 0) == Color.rgb(120, 20, 90));
        assertSame(shown(photo), ImageEditor.getInstance().getFirstBitmap());
    }

    @Test
    public void saveWritesTheComposedWallpaperAndShowsIt() {
        WallpaperEdit editor = openEditor().get();
        // Saving must show the toast and open FullScreenActivity with the saved file's path. The
        // decoded file must match the capture frame's width and keep the wallpaper's colour near
        // its corner.
        editor.findViewById(ViewIds.layoutSave).performClick();
        waitUntil(() -> "Wallpaper saved".equals(ShadowToast.getTextOfLatestToast()));
        Intent full = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(full.getStringExtra("image"));
        assertNotNull(saved);
        View frame = editor.findViewById(ViewIds.captureFrame);
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(Color.rgb(10, 20, 70), saved.getPixel(2, 2));

        editor.onBackPressed(); // saved: no exit dialog
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aSaveThatFailsSaysSoAndShowsNothing() throws Exception {
        WallpaperEdit editor = openEditor().get();
        // a file where the save folder should be
        new File(editor.getFilesDir() + editor.getString(StringIds.imagesDirectory)).createNewFile();
        // Clearing earlier started activities means the null check below sees only what the failed
        // save might start.
        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(ViewIds.layoutSave).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // A failed save leaves isSaved false, so a later back press still asks before leaving.
        assertFalse(editor.isSaved);
    }

    @Test
    public void backUnsavedAsksBeforeLeavingAndHomeLeavesAtOnce() {
        WallpaperEdit editor = openEditor().get();
        // With unsaved work, back opens a dialog instead of finishing. Cancel closes the dialog
        // and keeps the editor, while the home button finishes it at once.
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
        dialog.findViewById(ViewIds.textCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        editor.findViewById(ViewIds.homeButton).performClick();
        assertTrue(editor.isFinishing());
    }
}

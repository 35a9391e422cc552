/*
 * Robolectric tests walk the double-frame flow. Home opens the DoubleFrameActivity list, which
 * fills from the server helpers in TestSupport, and a chosen row opens DoubleFrameEdit with two
 * photo slots. The editor() helper builds the editor and keeps its controller, so tests can pause
 * and resume it, and pick() answers the photo picker for one slot. Frame loads, stickers, filters
 * and saving finish later than the click that starts them, so tests poll with waitUntil before
 * asserting. Views are measured and laid out by hand where a test needs the view holders of a
 * list.
 */
package com.gardatix.newyearphotoframes;

import static com.gardatix.newyearphotoframes.TestSupport.drawn;
import static com.gardatix.newyearphotoframes.TestSupport.opaquePixels;
import static com.gardatix.newyearphotoframes.TestSupport.pickedPhoto;
import static com.gardatix.newyearphotoframes.TestSupport.relayout;
import static com.gardatix.newyearphotoframes.TestSupport.secondPointer;
import static com.gardatix.newyearphotoframes.TestSupport.stickerCount;
import static com.gardatix.newyearphotoframes.TestSupport.touch;
import static com.gardatix.newyearphotoframes.TestSupport.waitUntil;
import static com.gardatix.newyearphotoframes.TestSupport.withServerAnswering;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.StringIds;
import common.ViewIds;

import editor.FilterCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DoubleFramesTest {
    /**
     * The list is expected to hand out frames named by their row: row i opens FRAMES + (i + 1) +
     * ".png". For example, row 1 gives 2.png and row 2 gives 3.png.
     */
    private static final String FRAMES = "http://api.example/files/app_single_landscape_frames/";
    /**
     * The two slot photos are solid, distinct colours, so one pixel tells which photo a slot
     * shows.
     */
    private static final int FIRST = Color.BLUE;
    private static final int SECOND = Color.MAGENTA;

    /**
     * Set by each editor() call and replaced by the next one, so pause and resume always act on
     * the most recently built editor.
     */
    private ActivityController<DoubleFrameEdit> controller;

    private DoubleFrameEdit editor() {
        // The "image" extra names the frame to show. setup() takes the activity through create,
        // start and resume before the test touches it.
        controller = Robolectric.buildActivity(DoubleFrameEdit.class,
                new Intent().putExtra("image", FRAMES + "1.png")).setup();
        return controller.get();
    }

    /** Clicks a pick button and answers the picker with one photo of the colour. */
    private void pick(DoubleFrameEdit editor, int button, int code, int color) throws Exception {
        // The click must start the picker for a result. The request code tells the slots apart:
        // 532 for the first and 533 for the second.
        editor.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(e2.PickerActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(code, request.requestCode);
        // Clearing here means a later getNextStartedActivity in the test sees only what was
        // started after the pick.
        shadowOf(editor).clearNextStartedActivities();
        ArrayList<Uri> photos = new ArrayList<>();
        // The picked photo is 40 by 40 pixels of one colour. It is returned under the
        // "SELECTED_PHOTOS" key, as the picker would return it.
        photos.add(pickedPhoto(40, 40, color));
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos));
    }

    private DoubleFrameEdit editorWithBoth() throws Exception {
        DoubleFrameEdit editor = editor();
        pick(editor, ViewIds.firstPickLayout, 532, FIRST);
        pick(editor, ViewIds.secondPickLayout, 533, SECOND);
        return editor;
    }

    /**
     * Reads pixel (0, 0) of the shown bitmap. Because picked photos are solid, that pixel is the
     * photo's colour. The cast requires the slot to hold a BitmapDrawable.
     */
    private static int shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** The list after the server answered, laid out so its rows exist. */
    private static RecyclerView loadedList(DoubleFrameActivity list, int rows) {
        RecyclerView recycler = list.findViewById(ViewIds.recyclerView);
        // Waits until the server answer has produced an adapter with exactly the expected row
        // count.
        waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == rows);
        // Without a measure and layout the RecyclerView creates no rows, and
        // findViewHolderForAdapterPosition would return null. A width of 320 and a tall height
        // give every row a holder.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
        recycler.layout(0, 0, 320, 4000);
        return recycler;
    }

    @Test
    public void homeOpensTheListWhichFillsFromTheServerAndOpensTheEditor() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(ViewIds.doubleEntry).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DoubleFrameActivity.class.getName(), open.getComponent().getClassName());

        DoubleFrameActivity list = Robolectric.buildActivity(DoubleFrameActivity.class, open).setup().get();
        // The default server answer is expected to yield three frames, shown in a single column
        // with both the empty text and the progress bar hidden.
        RecyclerView recycler = loadedList(list, 3);
        assertEquals(1, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, list.findViewById(ViewIds.emptyText).getVisibility());
        assertEquals(View.GONE, list.findViewById(ViewIds.progressBar).getVisibility());

        // Tapping row 1 must open the editor on 2.png, following the FRAMES naming rule.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(DoubleFrameEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(FRAMES + "2.png", edit.getStringExtra("image"));
    }

    @Test
    public void aStatusOtherThanOneShowsTheEmptyText() throws Exception {
        // A reply whose status is 0 is treated as no frames. Once the progress bar is gone, the
        // empty text must be showing.
        withServerAnswering("{\"status\":0,\"result\":[]}", () -> {
            DoubleFrameActivity list = Robolectric.buildActivity(DoubleFrameActivity.class).setup().get();
            View progress = list.findViewById(ViewIds.progressBar);
            waitUntil(() -> progress.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, list.findViewById(ViewIds.emptyText).getVisibility());
        });
    }

    @Test
    public void aRefusedFramesRequestHidesTheProgressBar() throws Exception {
        // A 403 reply must still end the loading state. The test only waits for the progress bar
        // to hide.
        withServerAnswering("403 Forbidden", "Forbidden", () -> {
            DoubleFrameActivity list = Robolectric.buildActivity(DoubleFrameActivity.class).setup().get();
            View progress = list.findViewById(ViewIds.progressBar);
            waitUntil(() -> progress.getVisibility() == View.GONE);
        });
    }

    @Test
    public void theEditorShowsTheFrameAndEachPickFillsItsOwnSlot() throws Exception {
        DoubleFrameEdit editor = editor();
        ImageView frame = editor.findViewById(ViewIds.framePreview);
        waitUntil(() -> frame.getDrawable() != null);
        // Pixel (2, 2) must match the colour this test expects for 1.png, which proves the frame
        // image arrived and was drawn.
        assertEquals(0xFFC81E28, drawn(frame).getPixel(2, 2));
        assertEquals(View.GONE, editor.findViewById(ViewIds.frameProgress).getVisibility());

        pick(editor, ViewIds.firstPickLayout, 532, FIRST);
        assertEquals(FIRST, shown(editor.firstImageView));
        // Filling the second slot must leave the first slot's photo in place.
        pick(editor, ViewIds.secondPickLayout, 533, SECOND);
        assertEquals(SECOND, shown(editor.secondImageView));
        assertEquals(FIRST, shown(editor.firstImageView));
    }

    @Test
    public void swapExchangesThePhotosBetweenTheSlots() throws Exception {
        DoubleFrameEdit editor = editorWithBoth();
        // Each click exchanges the two slots, so a second click restores the starting order.
        editor.findViewById(ViewIds.swipeLayout).performClick();
        assertEquals(SECOND, shown(editor.firstImageView));
        assertEquals(FIRST, shown(editor.secondImageView));
        editor.findViewById(ViewIds.swipeLayout).performClick();
        assertEquals(FIRST, shown(editor.firstImageView));
        assertEquals(SECOND, shown(editor.secondImageView));
    }

    @Test
    public void aPhotoMovesZoomsAndTurnsByTouch() throws Exception {
        DoubleFrameEdit editor = editor();
        pick(editor, ViewIds.firstPickLayout, 532, FIRST);
        ImageView photo = editor.firstImageView;

        // A one-finger drag from (10, 10) to (30, 50) moves the photo by (20, 40), so its matrix
        // must map the origin to (20, 40) with the scale type set to MATRIX.
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 30, 50);
        touch(photo, MotionEvent.ACTION_UP, 30, 50);
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        float[] origin = mapped(photo, 0, 0);
        assertEquals(20, origin[0], 0.01);
        assertEquals(40, origin[1], 0.01);

        // Fingers 100 px apart spread to 200 px: twice the size.
        touch(photo, MotionEvent.ACTION_DOWN, 50, 50);
        // secondPointer marks the event as belonging to pointer 1. The fingers start 100 px apart
        // and end 200 px apart, which is a scale of 2. A 10 px segment therefore maps to 20 px.
        touch(photo, secondPointer(MotionEvent.ACTION_POINTER_DOWN), 50, 50, 150, 50);
        touch(photo, MotionEvent.ACTION_MOVE, 50, 50, 250, 50);
        touch(photo, secondPointer(MotionEvent.ACTION_POINTER_UP), 50, 50, 250, 50);
        assertEquals(20, length(photo), 0.01);

        // The second finger goes round from the right to below the first: a quarter turn.
        touch(photo, MotionEvent.ACTION_DOWN, 50, 50);
        // The second finger moves from (150, 50) to (50, 150) around the first finger at (50, 50).
        // The vector (100, 0) becomes (0, 100), a quarter turn with y pointing down. The earlier
        // zoom keeps the length at 20, so (10, 0) maps to an offset of (0, 20). The matrix is
        // checked mid-gesture, with no UP event.
        touch(photo, secondPointer(MotionEvent.ACTION_POINTER_DOWN), 50, 50, 150, 50);
        touch(photo, MotionEvent.ACTION_MOVE, 50, 50, 50, 150);
        float[] a = mapped(photo, 0, 0);
        float[] b = mapped(photo, 10, 0);
        assertEquals(0, b[0] - a[0], 0.01);
        assertEquals(20, b[1] - a[1], 0.01);
    }

    @Test
    public void aSwapBackAfterAFilterOnSwappedPhotosPutsEachFilteredPhotoInItsOwnSlot() throws Exception {
        DoubleFrameEdit editor = editorWithBoth();
        // After the swap, the first slot shows SECOND and the second slot shows FIRST. The filter
        // is applied in that state.
        editor.findViewById(ViewIds.swipeLayout).performClick();
        editor.findViewById(ViewIds.galleryToggleLayout).performClick();
        Gallery gallery = editor.findViewById(ViewIds.filterGallery);
        // Position 1 in FilterCatalog is Grayscale.
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        waitUntil(() -> shown(editor.firstImageView) != SECOND && shown(editor.secondImageView) != FIRST);
        // Because the slots are swapped, the filtered FIRST photo is read from the second slot and
        // the filtered SECOND photo from the first slot.
        int filteredFirst = shown(editor.secondImageView);
        int filteredSecond = shown(editor.firstImageView);

        // Swapping back must carry the filtered copies, not the originals, so each filtered photo
        // returns to its own slot.
        editor.findViewById(ViewIds.swipeLayout).performClick();
        assertEquals(filteredFirst, shown(editor.firstImageView));
        assertEquals(filteredSecond, shown(editor.secondImageView));
    }

    private static float[] mapped(ImageView view, float x, float y) {
        float[] point = {x, y};
        // Works on a copy of the image matrix and returns where a point of the bitmap lands in the
        // view.
        new Matrix(view.getImageMatrix()).mapPoints(point);
        return point;
    }

    private static float length(ImageView view) {
        float[] a = mapped(view, 0, 0);
        float[] b = mapped(view, 10, 0);
        // The mapped length of a 10 px horizontal segment, which is 10 times the current scale
        // whatever the rotation.
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    @Test
    public void aFilterFromTheGalleryFiltersBothPhotos() throws Exception {
        DoubleFrameEdit editor = editorWithBoth();
        Gallery gallery = editor.findViewById(ViewIds.filterGallery);
        editor.findViewById(ViewIds.galleryToggleLayout).performClick();
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // The gallery must offer one item for each filter in the catalog.
        assertEquals(FilterCatalog.filters.size(), gallery.getAdapter().getCount());

        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        // Both slots must change before their pixels are checked, because filtering finishes
        // asynchronously.
        waitUntil(() -> shown(editor.firstImageView) != FIRST && shown(editor.secondImageView) != SECOND);
        for (ImageView view : new ImageView[]{editor.firstImageView, editor.secondImageView}) {
            int pixel = shown(view);
            // A grey pixel has equal red, green and blue values.
            assertEquals(Color.red(pixel), Color.green(pixel));
            assertEquals(Color.green(pixel), Color.blue(pixel));
        }
        // The two photos must still differ after filtering, because blue and magenta lead to
        // different grey levels.
        assertNotEquals(shown(editor.firstImageView), shown(editor.secondImageView));
    }

    @Test
    public void aStickerFromTheServerIsAddedToTheStickerView() {
        DoubleFrameEdit editor = editor();
        View stickers = editor.findViewById(ViewIds.stickerView);
        // Before any sticker is added, the sticker view draws no opaque pixels.
        assertEquals(0, opaquePixels(drawn(stickers)));
        editor.findViewById(ViewIds.stickerOptionLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(ViewIds.categoryRecycler);
        RecyclerView grid = dialog.findViewById(ViewIds.stickerRecycler);
        // The dialog is expected to load two categories and three stickers for the first category.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2
                && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 320, 1000);
        // Tapping the first sticker must close the dialog. The sticker is then drawn later, so the
        // test polls for opaque pixels.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(dialog.isShowing());
        waitUntil(() -> opaquePixels(drawn(stickers)) > 0);
    }

    @Test
    public void theShownStickersStayUntilAnotherCategorysArrive() {
        DoubleFrameEdit editor = editor();
        editor.findViewById(ViewIds.stickerOptionLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(ViewIds.categoryRecycler);
        RecyclerView grid = dialog.findViewById(ViewIds.stickerRecycler);
        waitUntil(() -> categories.getChildCount() == 2 && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        // Keeps the adapter that is showing now, so the test can check it is not emptied while the
        // other category is loading.
        RecyclerView.Adapter<?> shown = grid.getAdapter();
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.itemLayout).performClick();
        relayout(categories);
        // Right after the category tap, the old adapter still holds its three stickers.
        assertEquals(3, shown.getItemCount());
        // The grid is expected to get a new adapter once the second category arrives, also with
        // three items.
        waitUntil(() -> grid.getAdapter() != shown);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void doneTextIsAddedOnTheFirstReturnAndBackAddsNothing() {
        DoubleFrameEdit editor = editor();
        View stickers = editor.findViewById(ViewIds.stickerView);

        LandscapeTextActivity text = openText(editor);
        ((EditText) text.findViewById(ViewIds.textInput)).setText("2025");
        text.findViewById(ViewIds.textDone).performClick();
        assertTrue(text.isFinishing());
        controller.pause().resume();
        int withText = opaquePixels(drawn(stickers));
        assertTrue(withText > 0);

        text = openText(editor);
        // Leaving with back must add nothing: the drawing stays the same and the cancel flag reads
        // false after the resume.
        text.onBackPressed();
        controller.pause().resume();
        assertEquals(withText, opaquePixels(drawn(stickers)));
        assertFalse(((Global) editor.getApplication()).isTextCanceled());
        // A further resume must not add the first text again, so exactly one sticker remains.
        controller.pause().resume();
        assertEquals(1, stickerCount(stickers));
    }

    private static LandscapeTextActivity openText(DoubleFrameEdit editor) {
        editor.findViewById(ViewIds.textOptionLayout).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(LandscapeTextActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LandscapeTextActivity.class, intent).setup().get();
    }

    @Test
    public void theChosenFrameReplacesTheShownOne() {
        DoubleFrameEdit editor = editor();
        ImageView frame = editor.findViewById(ViewIds.framePreview);
        waitUntil(() -> frame.getDrawable() != null);
        // Changing the frame reuses the list screen for a result, with key "1" and request code
        // 111.
        editor.findViewById(ViewIds.frameOptionLayout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(DoubleFrameActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("1", request.intent.getStringExtra("key"));
        assertEquals(111, request.requestCode);

        DoubleFrameActivity list = Robolectric.buildActivity(DoubleFrameActivity.class, request.intent).setup().get();
        // Choosing row 2 must finish the list with RESULT_OK and 3.png in the result.
        loadedList(list, 3).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent chosen = shadowOf(list).getResultIntent();
        assertEquals(FRAMES + "3.png", chosen.getStringExtra("image"));

        // Passing the result back to the editor must replace the frame. The test waits until pixel
        // (2, 2) shows the colour it expects for 3.png.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, chosen);
        waitUntil(() -> drawn(frame).getPixel(2, 2) == 0xFF14823C);
    }

    @Test
    public void saveNeedsBothPhotosThenWritesTheCanvasAndOpensIt() throws Exception {
        DoubleFrameEdit editor = editor();
        ImageView frame = editor.findViewById(ViewIds.framePreview);
        waitUntil(() -> frame.getDrawable() != null);
        pick(editor, ViewIds.firstPickLayout, 532, FIRST);
        // With only one slot filled, saving is refused with a toast and nothing is started.
        editor.findViewById(ViewIds.saveOptionLayout).performClick();
        assertEquals("Please select both photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        pick(editor, ViewIds.secondPickLayout, 533, SECOND);
        editor.findViewById(ViewIds.saveOptionLayout).performClick();
        // isSaved becomes true once the save has finished. Only after that is the viewer activity
        // expected.
        waitUntil(() -> editor.isSaved);
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), open.getComponent().getClassName());
        File file = new File(open.getStringExtra("image"));
        assertEquals(new File(editor.getFilesDir(), "NewYearPhotoFrames"), file.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The saved canvas must contain the frame, the first photo at a point in its slot and the
        // second photo at a point in its slot.
        assertEquals(0xFFC81E28, saved.getPixel(2, 2));
        assertEquals(FIRST, saved.getPixel(75, 100));
        assertEquals(SECOND, saved.getPixel(225, 100));

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aFailedSaveSaysSoAndOpensNothing() throws Exception {
        DoubleFrameEdit editor = editorWithBoth();
        // Puts an ordinary file at the images-folder path, which this test expects to make the
        // save fail. It then checks that isSaved stays false and nothing is opened.
        assertTrue(new File(editor.getFilesDir() + editor.getString(StringIds.imagesDirectory)).createNewFile());
        editor.findViewById(ViewIds.saveOptionLayout).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isSaved);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void theThirdSaveAsksForARatingInsteadOfOpeningTheImage() throws Exception {
        DoubleFrameEdit editor = editorWithBoth();
        // A stored count of 2 makes this save the third one. The rating dialog must then show
        // instead of the saved image opening.
        editor.getSharedPreferences("Rate_Preferences", Context.MODE_PRIVATE).edit().putInt("saved_frequency", 2).commit();
        editor.findViewById(ViewIds.saveOptionLayout).performClick();
        waitUntil(() -> editor.isSaved);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertTrue(rate.findViewById(ViewIds.rateText).isShown());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backUnsavedAsksBeforeLeavingAndDoneFinishes() {
        DoubleFrameEdit editor = editor();
        // Back without saving must not finish the editor. It must show the Exit dialog, whose exit
        // option closes it.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Exit", ((android.widget.TextView) exit.findViewById(ViewIds.titleText)).getText().toString());
        exit.findViewById(ViewIds.exitText).performClick();
        assertFalse(exit.isShowing());
        assertTrue(editor.isFinishing());

        DoubleFrameEdit other = editor();
        // A second editor replaces the stored controller. Its done button must finish it directly,
        // without a dialog.
        other.findViewById(ViewIds.doneButton).performClick();
        assertTrue(other.isFinishing());
    }
}

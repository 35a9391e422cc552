/*
 * Robolectric tests for the greeting flow. The first group covers the greetings list: Home opens
 * it as a grid, and tapping an entry starts GreetingEditActivity with that entry's image path. The
 * second group covers the editor: it loads the greeting, moves and zooms it by touch, lays on
 * borders, filters and stickers, adds text from TextActivity, swaps the greeting through an
 * activity result, saves, and asks before leaving. Editor checks compare what the photo view shows
 * against the bitmaps held by the shared ImageEditor.getInstance(). Outside a withServerAnswering
 * block the tests expect default answers of three greetings, three borders, two sticker categories
 * and three stickers; inside a block each request gets the given response instead.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.R;
import common.ViewIds;

import editor.FilterCatalog;
import editor.ImageEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {
    /**
     * Base path of the greeting images. The tests append "1.png", "2.png" or "3.png", and list
     * position 1 is expected to carry "2.png".
     */
    private static final String GREETING = "http://api.example/files/app_greetings_frames/";

    // ---- the list ----

    private static GreetingsActivity listOf(Intent intent) {
        // The count of 3 and the need for more than one laid-out child let later calls find the
        // view holder for positions 0 and 1. Without the wait, findViewHolderForAdapterPosition
        // would return null.
        GreetingsActivity list = Robolectric.buildActivity(GreetingsActivity.class, intent).setup().get();
        RecyclerView grid = list.findViewById(ViewIds.recyclerView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3 && grid.getChildCount() > 1);
        return list;
    }

    private static void tapGreeting(GreetingsActivity list, int position) {
        RecyclerView grid = list.findViewById(ViewIds.recyclerView);
        // Only works for a position whose holder is laid out, which listOf waits for. An unbound
        // position makes this line throw a NullPointerException.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.frameItem).performClick();
    }

    @Test
    public void homeOpensTheTwoColumnGridFromTheServerAndATapOpensTheEditor() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(ViewIds.greetingsEntry).performClick();
        // getNextStartedActivity removes the intent it returns from Home's record, so each started
        // intent is read once.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GreetingsActivity.class.getName(), started.getComponent().getClassName());

        GreetingsActivity list = listOf(started);
        assertEquals("New Year Greetings", ((TextView) list.findViewById(ViewIds.titleText)).getText().toString());
        RecyclerView grid = list.findViewById(ViewIds.recyclerView);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, list.findViewById(ViewIds.progressBar).getVisibility());
        assertEquals(View.GONE, list.findViewById(ViewIds.emptyText).getVisibility());

        // Position 1 is the second greeting, so the editor must receive GREETING + "2.png".
        tapGreeting(list, 1);
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(GreetingEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(GREETING + "2.png", editor.getStringExtra("image"));
    }

    @Test
    public void aStatusOtherThanOneHidesTheSpinnerAndShowsNothing() throws Exception {
        // Only the status value differs from a normal reply. The list stays without an adapter,
        // the empty text stays hidden and no toast appears, while the spinner still goes away.
        withServerAnswering("{\"status\":0,\"result\":[]}", () -> {
            GreetingsActivity list = Robolectric.buildActivity(GreetingsActivity.class).setup().get();
            ProgressBar spinner = list.findViewById(ViewIds.progressBar);
            // The reply is handled after setup returns, so the test waits for the spinner instead
            // of checking it at once.
            waitUntil(() -> spinner.getVisibility() == View.GONE);
            RecyclerView grid = list.findViewById(ViewIds.recyclerView);
            assertNull(grid.getAdapter());
            assertEquals(View.GONE, list.findViewById(ViewIds.emptyText).getVisibility());
            assertNull(ShadowToast.getLatestToast());
        });
    }

    @Test
    public void aRefusedListRequestHidesTheSpinner() throws Exception {
        // The request fails with an HTTP 403 status; the only expectation is that the spinner does
        // not stay visible.
        withServerAnswering("403 Forbidden", "Forbidden", () -> {
            GreetingsActivity list = Robolectric.buildActivity(GreetingsActivity.class).setup().get();
            ProgressBar spinner = list.findViewById(ViewIds.progressBar);
            waitUntil(() -> spinner.getVisibility() == View.GONE);
        });
    }

    // ---- the editor ----

    private static ActivityController<GreetingEditActivity> editorController(String image) {
        // The permissions are granted before the activity is built, so they are in place when
        // onCreate runs during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // Returns an unstarted controller, so callers pick the lifecycle steps. The first editor
        // test uses this to look at the spinner after create alone.
        return Robolectric.buildActivity(GreetingEditActivity.class,
                new Intent().putExtra("image", image));
    }

    private static GreetingEditActivity editor() {
        GreetingEditActivity editor = editorController(GREETING + "1.png").setup().get();
        // progressbarimage turning GONE is the signal that the greeting image has finished
        // loading.
        waitUntil(() -> editor.findViewById(R.id.progressbarimage).getVisibility() == View.GONE);
        return editor;
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void assertColor(int expected, int actual) {
        // Compares red, green and blue only, within 3 each, which absorbs rounding from scaling
        // and compression. For an expected (30, 70, 180), an actual (32, 69, 183) passes and (34,
        // 70, 180) fails; alpha is never compared.
        assertTrue(String.format("expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    @Test
    public void theEditorLoadsTheGreetingIntoImageEditorAndTouchMovesZoomsAndTurnsIt() {
        // The third greeting, which no other test loads, so Glide has not kept it in memory.
        ActivityController<GreetingEditActivity> controller = editorController(GREETING + "3.png").create();
        GreetingEditActivity editor = controller.get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.progressbarimage).getVisibility());
        // Only after start, resume and visible does the spinner have to disappear.
        controller.start().resume().visible();
        waitUntil(() -> editor.findViewById(R.id.progressbarimage).getVisibility() == View.GONE);

        ImageView photo = editor.findViewById(R.id.photo);
        Bitmap greeting = ImageEditor.getInstance().getFirstBitmap();
        // The photo view must show the same Bitmap instance that ImageEditor holds, not a copy.
        assertSame(greeting, shown(photo));
        assertEquals(360, greeting.getWidth());
        assertColor(Color.rgb(30, 70, 180), greeting.getPixel(2, 2));

        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 30, 40);
        // A one-finger drag from (10, 10) to (30, 40) must translate the image by (20, 30).
        // Mapping the origin through the image matrix yields that translation, given that the
        // origin maps to (0, 0) before the drag.
        touch(photo, MotionEvent.ACTION_UP, 30, 40);
        float[] origin = {0, 0};
        photo.getImageMatrix().mapPoints(origin);
        assertEquals(20, origin[0], 0.01);
        assertEquals(30, origin[1], 0.01);

        // Two fingers 100 px apart on a line spread to 200 px and turn it upright: twice the size,
        // turned by a quarter.
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down at (200, 100) beside the first at (100, 100): 100 px apart
        // on a horizontal line.
        touch(photo, secondPointer(MotionEvent.ACTION_POINTER_DOWN), 100, 100, 200, 100);
        // Both fingers move to (150, 0) and (150, 200): 200 px apart on a vertical line around the
        // same midpoint (150, 100). That gives a scale of 2 and a quarter turn.
        touch(photo, MotionEvent.ACTION_MOVE, 150, 0, 150, 200);
        float[] unit = {1, 0};
        // mapVectors ignores translation, so (1, 0) becomes (0, ±2) after a quarter turn at double
        // size. Math.abs below leaves the direction of the turn unchecked.
        photo.getImageMatrix().mapVectors(unit);
        assertEquals(0, unit[0], 0.01);
        assertEquals(2, Math.abs(unit[1]), 0.01);
    }

    @Test
    public void theBordersTabListsTheServersBordersATapLaysOneOverThePhotoAndCloseClearsIt() {
        GreetingEditActivity editor = editor();
        editor.findViewById(R.id.layout_borders).performClick();
        RecyclerView borders = editor.findViewById(R.id.border_list);
        View close = editor.findViewById(R.id.closeBorder);
        assertEquals(View.VISIBLE, borders.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        // Three borders from the server, and at least one laid-out row so position 0 can be
        // clicked.
        waitUntil(() -> borders.getAdapter() != null && borders.getAdapter().getItemCount() == 3 && borders.getChildCount() > 0);

        borders.findViewHolderForAdapterPosition(0).itemView.performClick();
        ImageView border = editor.findViewById(R.id.sticker);
        waitUntil(() -> border.getDrawable() != null);
        // The border view sits inside captureFrame, the same view whose width the saved capture
        // has to match in the save test.
        assertSame(editor.findViewById(R.id.captureFrame), border.getParent());
        assertColor(Color.rgb(30, 70, 180), drawn(border).getPixel(2, 2));

        close.performClick();
        // Close must clear the border image, not only hide the list.
        assertNull(border.getDrawable());
    }

    @Test
    public void theFiltersTabShowsTheThumbnailsAndATapShowsTheFilteredPhoto() {
        GreetingEditActivity editor = editor();
        // layout_text is the tab that opens the filter gallery, as the assertions below check.
        editor.findViewById(R.id.layout_text).performClick();
        Gallery filters = editor.findViewById(R.id.fliterThumbEdit);
        assertEquals(View.VISIBLE, filters.getVisibility());
        waitUntil(() -> filters.getChildCount() > 1);
        // One thumbnail for each entry in FilterCatalog.filters.
        assertEquals(FilterCatalog.filters.size(), filters.getAdapter().getCount());

        // The second filter is Grayscale.
        int position = 1;
        // getChildAt takes an index among the visible children, so the adapter position is offset
        // by the first visible position. With first visible 0, adapter position 1 is child 1.
        filters.performItemClick(filters.getChildAt(position - filters.getFirstVisiblePosition()), position, position);
        ImageView photo = editor.findViewById(R.id.photo);
        Bitmap original = ImageEditor.getInstance().getFirstBitmap();
        // The filtered bitmap arrives later and is a new object, so the wait compares references
        // with the original.
        waitUntil(() -> shown(photo) != original);
        int pixel = shown(photo).getPixel(2, 2);
        // Equal red, green and blue at the sample pixel is what marks the grayscale result.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        // The filtered bitmap is kept apart from getFirstBitmap, which still holds the unfiltered
        // original.
        assertSame(ImageEditor.getInstance().getFirstFiltered(), shown(photo));
    }

    @Test
    public void stickersComeFromTheServerThroughTheDialogOntoTheStickerView() {
        GreetingEditActivity editor = editor();
        editor.findViewById(R.id.layout_stickers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView categories = dialog.findViewById(R.id.category_list);
        RecyclerView stickers = dialog.findViewById(R.id.sticker_list);
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        // Both lists load after the dialog opens: the two categories, then the three stickers of
        // the first category.
        waitUntil(() -> stickers.getAdapter() != null && stickers.getAdapter().getItemCount() == 3 && stickers.getChildCount() > 0);
        assertEquals(View.GONE, dialog.findViewById(R.id.progressbar).getVisibility());

        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a sticker closes the dialog.
        assertFalse(dialog.isShowing());
        View stickerView = editor.findViewById(R.id.sticker_view);
        // A zero pixel is fully transparent. The test waits until the centre of the sticker view
        // holds something drawn, then checks its colour.
        waitUntil(() -> drawn(stickerView).getPixel(stickerView.getWidth() / 2, stickerView.getHeight() / 2) != 0);
        assertColor(Color.rgb(30, 70, 180), drawn(stickerView).getPixel(stickerView.getWidth() / 2, stickerView.getHeight() / 2));
    }

    @Test
    public void tappingTheShownCategoryAgainKeepsItsStickers() {
        GreetingEditActivity editor = editor();
        editor.findViewById(R.id.layout_stickers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(R.id.category_list);
        RecyclerView stickers = dialog.findViewById(R.id.sticker_list);
        waitUntil(() -> categories.getChildCount() == 2 && stickers.getAdapter() != null && stickers.getAdapter().getItemCount() == 3);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        // relayout lays the category list out again after the click, so the sticker list and
        // spinner are read after any update the click caused.
        relayout(categories);
        // Tapping the category already shown still leaves its three stickers and no visible
        // spinner.
        assertEquals(3, stickers.getAdapter().getItemCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void aRefusedStickerCategoriesOrStickersRequestHidesTheDialogsSpinner() throws Exception {
        GreetingEditActivity editor = editor();
        // With every request refused, the dialog's spinner must still be hidden.
        withServerAnswering("403 Forbidden", "Forbidden", () -> {
            editor.findViewById(R.id.layout_stickers).performClick();
            View spinner = ShadowDialog.getLatestDialog().findViewById(R.id.progressbar);
            waitUntil(() -> spinner.getVisibility() == View.GONE);
        });

        // Outside the block the default answers return, so this dialog loads both categories
        // before the refused part below.
        editor.findViewById(R.id.layout_stickers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(R.id.category_list);
        View spinner = dialog.findViewById(R.id.progressbar);
        waitUntil(() -> categories.getChildCount() == 2 && spinner.getVisibility() == View.GONE);
        withServerAnswering("403 Forbidden", "Forbidden", () -> {
            categories.findViewHolderForAdapterPosition(1).itemView.performClick();
            relayout(categories);
            // Choosing another category shows the spinner right away; the refused stickers request
            // must hide it again.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            waitUntil(() -> spinner.getVisibility() == View.GONE);
        });
    }

    @Test
    public void theTextTabAddsTheTypedTextAsAStickerAndBackAddsNothing() {
        // The controller is kept so the test can run pause().resume() on the editor after each
        // TextActivity closes, before checking the sticker view.
        ActivityController<GreetingEditActivity> controller = editorController(GREETING + "1.png").setup();
        GreetingEditActivity editor = controller.get();
        waitUntil(() -> editor.findViewById(R.id.progressbarimage).getVisibility() == View.GONE);
        View stickerView = editor.findViewById(R.id.sticker_view);

        // layout_frames is the tab that opens TextActivity.
        editor.findViewById(R.id.layout_frames).performClick();
        Intent text = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        Robolectric.buildActivity(TextActivity.class, text).setup().get().onBackPressed();
        controller.pause().resume();
        // Backing out of TextActivity without typing leaves the sticker view with no opaque pixel.
        assertEquals(0, opaquePixels(drawn(stickerView)));

        editor.findViewById(R.id.layout_frames).performClick();
        TextActivity typing = Robolectric.buildActivity(TextActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        ((EditText) typing.findViewById(ViewIds.textInput)).setText("Happy New Year");
        typing.findViewById(ViewIds.textDone).performClick();
        // Done finishes TextActivity; the typed text then shows up as drawn pixels in the sticker
        // view.
        assertTrue(typing.isFinishing());
        controller.pause().resume();
        assertTrue(opaquePixels(drawn(stickerView)) > 0);

        editor.findViewById(R.id.layout_frames).performClick();
        Robolectric.buildActivity(TextActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get().onBackPressed();
        controller.pause().resume();
        controller.pause().resume();
        // After one more back and two more resumes there is still exactly one sticker. Neither the
        // cancelled entry nor a repeated resume adds a copy of the earlier text.
        assertEquals(1, stickerCount(stickerView));
    }

    @Test
    public void changeGreetingPicksAnotherFromTheListAndItReplacesThePhoto() {
        GreetingEditActivity editor = editor();
        // layout_filters asks for a different greeting by starting GreetingsActivity for a result,
        // with the extra "key" set to "1".
        editor.findViewById(R.id.layout_filters).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(GreetingsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("1", pick.intent.getStringExtra("key"));

        GreetingsActivity list = listOf(pick.intent);
        tapGreeting(list, 1);
        // In this mode a tap does not open the editor; the list finishes with RESULT_OK and
        // returns the chosen image path.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent chosen = shadowOf(list).getResultIntent();
        assertEquals(GREETING + "2.png", chosen.getStringExtra("image"));

        // Delivering the result makes the editor load the new greeting, which is shown by the
        // spinner going away again.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        ProgressBar spinner = editor.findViewById(R.id.progressbarimage);
        waitUntil(() -> spinner.getVisibility() == View.GONE);
        Bitmap greeting = ImageEditor.getInstance().getFirstBitmap();
        // The pixel now matches the second greeting's colour, and the photo view shows
        // ImageEditor's new bitmap instance.
        assertColor(Color.rgb(20, 130, 60), greeting.getPixel(2, 2));
        assertSame(greeting, shown((ImageView) editor.findViewById(R.id.photo)));
    }

    @Test
    public void saveWritesTheComposedFrameOpensItAndThenBackLeaves() {
        GreetingEditActivity editor = editor();
        // layout_background is the save tab. It reports through a toast and then opens
        // FullScreenActivity with the saved file's path.
        editor.findViewById(R.id.layout_background).performClick();
        waitUntil(() -> "Greeting saved".equals(ShadowToast.getTextOfLatestToast()));

        Intent full = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        File saved = new File(full.getStringExtra("image"));
        // The file goes into the NewYearPhotoFrames folder under the app's files directory.
        assertEquals(new File(editor.getFilesDir(), "NewYearPhotoFrames"), saved.getParentFile());
        Bitmap capture = BitmapFactory.decodeFile(saved.getPath());
        View frame = editor.findViewById(R.id.captureFrame);
        // The capture is taken from captureFrame, so the two widths match.
        assertEquals(frame.getWidth(), capture.getWidth());
        // A point in the red left part of the greeting, where the photo shows it.
        float[] point = {90, 320};
        ((ImageView) editor.findViewById(R.id.photo)).getImageMatrix().mapPoints(point);
        assertColor(Color.rgb(200, 30, 40), capture.getPixel((int) point[0], (int) point[1]));

        // After a save, back finishes the editor straight away without the Exit dialog.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aFailedSaveSaysSoAndOpensNothing() throws Exception {
        GreetingEditActivity editor = editor();
        // A plain file created where the images directory would go makes the save fail.
        assertTrue(new File(editor.getFilesDir() + editor.getString(common.StringIds.imagesDirectory)).createNewFile());
        editor.findViewById(R.id.layout_background).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
        // isSavedFlag stays false after the failure, and no screen is started.
        assertFalse(editor.isSavedFlag);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backBeforeSavingAsksCancelStaysAndExitLeaves() {
        GreetingEditActivity editor = editor();
        // Before any save, back opens the Exit dialog instead of finishing.
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.text_exit_cancel).performClick();
        // Running the main looper lets the dismissal of the dialog take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        // Each back press builds a new dialog rather than showing the old one again.
        assertNotEquals(dialog, again);
        again.findViewById(R.id.text_exit).performClick();
        assertTrue(editor.isFinishing());
    }
}

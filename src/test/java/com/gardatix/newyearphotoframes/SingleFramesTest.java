/*
 * Tests the portrait single-frame grid and its one-photo editor with Robolectric on a 320×470 dp
 * mdpi screen, against the content server. The helpers open the grid and wait until every item is
 * a laid-out child, so getChildAt(i) matches adapter position i. They build the editor on the
 * grid's first frame and feed photos and text back the way the picker and the text screen do. The
 * tests then cover loading and error handling, touch gestures, filters, overlays, stickers, text,
 * frame swaps, saving, the rate dialog and the back behaviour. The grantMedia setup runs before
 * each test so the pick buttons open the picker directly.
 */
package com.gardatix.newyearphotoframes;

import static com.gardatix.newyearphotoframes.TestSupport.drawn;
import static com.gardatix.newyearphotoframes.TestSupport.opaquePixels;
import static com.gardatix.newyearphotoframes.TestSupport.pickedPhoto;
import static com.gardatix.newyearphotoframes.TestSupport.rebind;
import static com.gardatix.newyearphotoframes.TestSupport.relayout;
import static com.gardatix.newyearphotoframes.TestSupport.secondPointer;
import static com.gardatix.newyearphotoframes.TestSupport.stickerCount;
import static com.gardatix.newyearphotoframes.TestSupport.touch;
import static com.gardatix.newyearphotoframes.TestSupport.waitUntil;
import static com.gardatix.newyearphotoframes.TestSupport.withServerAnswering;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.StringIds;
import common.ViewIds;
import e2.PickerActivity;
import editor.FilterCatalog;
import editor.ImageEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Single frames: the list and the editor, started as the app starts them, against the content server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class SingleFramesTest {
    /** Edge colours of the server's frames 1 and 2 (stubs/server/data/app_single_portrait_frames). */
    private static final int FRAME_1 = 0xFFC81E28;
    /**
     * Corner colour of frame 2, seen after the frame button swaps frames.
     */
    private static final int FRAME_2 = 0xFFE6B41E;
    /**
     * The single colour of every photo made by pickPhoto. Filter and save tests look for it in the
     * shown and saved bitmaps.
     */
    private static final int PHOTO = 0xFF2040C0;
    /**
     * Centre colour of the overlay at list position 2.
     */
    private static final int YELLOW_OVERLAY = 0xFFFDD835;

    @Before
    public void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    // ---- helpers ----

    private static SingleFrames frames(Intent intent) {
        SingleFrames list = Robolectric.buildActivity(SingleFrames.class, intent).setup().get();
        RecyclerView grid = list.findViewById(ViewIds.frames_list);
        // A grid child exists only after layout. Waiting until the child count equals the item
        // count lets tapFrame use getChildAt(position).
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        return list;
    }

    private static RecyclerView grid(SingleFrames list) {
        return list.findViewById(ViewIds.frames_list);
    }

    private static void tapFrame(SingleFrames list, int position) {
        // The tap goes to the item's overlay view, which holds the click listener.
        grid(list).getChildAt(position).findViewById(ViewIds.frame_overlay).performClick();
    }

    private ActivityController<SingleFrameEdit> editorController() {
        // Builds a fresh grid with an empty intent to learn the first frame's image. Then it
        // starts the editor on that image and waits until the frame is drawn.
        SingleFrames list = frames(new Intent());
        String image = ((common.FrameItem) list.frames.get(0)).getImage();
        ActivityController<SingleFrameEdit> controller = Robolectric.buildActivity(SingleFrameEdit.class,
                new Intent(RuntimeEnvironment.getApplication(), SingleFrameEdit.class).putExtra("image", image)).setup();
        ImageView frame = controller.get().findViewById(ViewIds.frameImage);
        waitUntil(() -> frame.getDrawable() != null);
        return controller;
    }

    private SingleFrameEdit editor() {
        return editorController().get();
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Taps the image button and hands back a photo of one colour from the picker. */
    private static void pickPhoto(SingleFrameEdit editor, int width, int height) throws Exception {
        editor.findViewById(ViewIds.pickImageButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // Both the pick button and the gallery button are expected to start the picker with
        // request code 532.
        assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(532, picker.requestCode);
        // Clears the queue so later getNextStartedActivity checks see only activities started
        // after the pick.
        shadowOf(editor).clearNextStartedActivities();
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(pickedPhoto(width, height, PHOTO));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos));
    }

    /** Types a text in TextActivity and ends it with done (or back), then returns to the editor. */
    private static void addText(ActivityController<SingleFrameEdit> controller, boolean done) {
        SingleFrameEdit editor = controller.get();
        editor.findViewById(ViewIds.textButton).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), started.getComponent().getClassName());
        TextActivity text = Robolectric.buildActivity(TextActivity.class, started).setup().get();
        ((EditText) text.findViewById(ViewIds.textInput)).setText("Happy");
        if (done) {
            text.findViewById(ViewIds.textDone).performClick();
        } else {
            text.onBackPressed();
        }
        // The editor reads the text screen's outcome on resume, so pause then resume stands in for
        // returning from it.
        controller.pause().resume();
    }

    private static Set<Integer> colours(Bitmap bitmap) {
        Set<Integer> colours = new HashSet<>();
        // Collects every distinct pixel value. The save test checks which layer colours made it
        // into the file.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        return colours;
    }

    // ---- jobs ----

    @Test
    public void homeEntryOpensTheGridAndATapOpensTheEditorWithThatFrame() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(ViewIds.singleEntry).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleFrames.class.getName(), started.getComponent().getClassName());

        SingleFrames list = frames(started);
        // The portrait grid uses two columns and holds three frames from the server.
        assertEquals(2, ((GridLayoutManager) grid(list).getLayoutManager()).getSpanCount());
        assertEquals(3, grid(list).getAdapter().getItemCount());
        tapFrame(list, 1);
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(SingleFrameEdit.class.getName(), editor.getComponent().getClassName());
        assertEquals(((common.FrameItem) list.frames.get(1)).getImage(), editor.getStringExtra("image"));
        // Position 1 is expected to carry frame 2's address into the editor's image extra.
        assertTrue(editor.getStringExtra("image").endsWith("/app_single_portrait_frames/2.png"));
    }

    @Test
    public void aBodyThatIsNotJsonShowsTheToast() throws Exception {
        // A body that is not JSON has to end in the generic error toast rather than a crash or an
        // endless wait.
        withServerAnswering("not json!", () -> {
            Robolectric.buildActivity(SingleFrames.class).setup();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedRequestIsNotRetriedForeverAndEndsTheSpinnerWithTheToast() throws Exception {
        withServerAnswering("403 Forbidden", "refused", () -> {
            SingleFrames list = Robolectric.buildActivity(SingleFrames.class).setup().get();
            // A refused request must end the spinner, which the test checks by waiting for it, and
            // then show the toast checked below.
            waitUntil(() -> list.progressBar.getVisibility() == View.GONE);
        });
        assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());

        // The editor's sticker requests: the categories as the dialog opens, a category's stickers.
        SingleFrameEdit editor = editor();
        editor.findViewById(ViewIds.stickerButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View spinner = dialog.findViewById(ViewIds.stickerLoading);
        RecyclerView categories = dialog.findViewById(ViewIds.categoryRecycler);
        // Categories load before the server starts refusing. Only the later category and reopen
        // requests are refused.
        waitUntil(() -> categories.getChildCount() == 2 && spinner.getVisibility() == View.GONE);
        withServerAnswering("403 Forbidden", "refused", () -> {
            categories.getChildAt(1).findViewById(ViewIds.categoryContainer).performClick();
            relayout(categories);
            // Right after a category tap the sticker spinner shows. It must clear once the refusal
            // arrives.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            waitUntil(() -> spinner.getVisibility() == View.GONE);
            editor.findViewById(ViewIds.stickerButton).performClick();
            View reopened = ShadowDialog.getLatestDialog().findViewById(ViewIds.stickerLoading);
            waitUntil(() -> reopened.getVisibility() == View.GONE);
        });
    }

    @Test
    public void editorOpensShowingTheFrameFromImage() {
        SingleFrameEdit editor = editor();
        Bitmap frame = bitmapOf(editor.findViewById(ViewIds.frameImage));
        assertEquals(FRAME_1, frame.getPixel(0, 0));
        // Frame 1 is opaque at its corner and transparent in the middle, where the photo shows
        // through.
        assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
    }

    @Test
    public void pickedPhotoIsDownsampledToTheScreenShownAndGivenToTheEditor() throws Exception {
        SingleFrameEdit editor = editor();
        pickPhoto(editor, 1280, 940);
        Bitmap shown = bitmapOf(editor.mainImage);
        // On a 320 px wide screen a 1280×940 photo is scaled down to 320 px wide, which makes it
        // 940 × 320 / 1280 = 235 px high.
        assertEquals(320, shown.getWidth());
        assertEquals(235, shown.getHeight());
        assertEquals(PHOTO, shown.getPixel(10, 10));
        // The same bitmap object is expected to be shared with the ImageEditor instance, which
        // later edits it.
        assertTrue(shown == ImageEditor.getInstance().getFirstBitmap());
        // Once a photo is chosen, the pick button is hidden. From then on the gallery button opens
        // the picker.
        assertEquals(View.GONE, editor.findViewById(ViewIds.pickImageButton).getVisibility());

        // The gallery button opens the same picker.
        editor.findViewById(ViewIds.galleryButton).performClick();
        assertEquals(532, shadowOf(editor).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void photoMovesZoomsAndTurnsByTouch() throws Exception {
        SingleFrameEdit editor = editor();
        pickPhoto(editor, 200, 150);
        View capture = editor.findViewById(ViewIds.captureLayout);
        float[] m = new float[9];

        touch(capture, MotionEvent.ACTION_DOWN, 100, 100);
        // Touches go to the capture layout, not the image. Dragging from (100, 100) to (150, 160)
        // moves the photo by (50, 60).
        touch(capture, MotionEvent.ACTION_MOVE, 150, 160);
        touch(capture, MotionEvent.ACTION_UP, 150, 160);
        editor.mainImage.getImageMatrix().getValues(m);
        assertEquals(50, m[Matrix.MTRANS_X], 0.01);
        assertEquals(60, m[Matrix.MTRANS_Y], 0.01);

        // Two fingers 100 px apart, side by side; then 200 px apart, one above the other.
        touch(capture, MotionEvent.ACTION_DOWN, 100, 100);
        // The fingers start at (100, 100) and (200, 100): 100 px apart, angle 0°.
        touch(capture, secondPointer(MotionEvent.ACTION_POINTER_DOWN), 100, 100, 200, 100);
        // The second finger moves to (100, 300), which is 200 px away and straight below the
        // first. That gives scale 2 and, with y pointing down, a +90° turn.
        touch(capture, MotionEvent.ACTION_MOVE, 100, 100, 100, 300);
        editor.mainImage.getImageMatrix().getValues(m);
        // For a matrix that combines scale s and angle a, MSCALE_X = s·cos a and MSKEW_Y = s·sin
        // a. Their hypotenuse gives s = 2, and their atan2 gives a = 90°.
        assertEquals(2, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01);
        assertEquals(90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.01);
    }

    @Test
    public void filterButtonShowsTheFiltersAndATapFiltersThePhoto() throws Exception {
        SingleFrameEdit editor = editor();
        pickPhoto(editor, 200, 150);
        editor.findViewById(ViewIds.filterButton).performClick();
        Gallery gallery = editor.findViewById(ViewIds.filterGallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // The gallery has one entry per filter in FilterCatalog.
        assertEquals(FilterCatalog.filters.size(), gallery.getAdapter().getCount());

        waitUntil(() -> gallery.getChildCount() > 1);
        gallery.performItemClick(gallery.getChildAt(1), 1, 1); // Grayscale
        // Filtering is asynchronous. The test waits for the red channel to change, then checks
        // that r = g = b, which shows the photo turned grey.
        waitUntil(() -> Color.red(bitmapOf(editor.mainImage).getPixel(5, 5)) != Color.red(PHOTO));
        int grey = bitmapOf(editor.mainImage).getPixel(5, 5);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
    }

    @Test
    public void overlayButtonShowsSevenOverlaysATapLaysOneOverThePhotoAndClearRemovesIt() {
        SingleFrameEdit editor = editor();
        editor.findViewById(ViewIds.overlayButton).performClick();
        RecyclerView overlays = editor.findViewById(ViewIds.overlayList);
        View clear = editor.findViewById(ViewIds.clearButton);
        assertEquals(View.VISIBLE, overlays.getVisibility());
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Seven overlays are offered. The test waits for the third to be laid out and taps it.
        assertEquals(7, overlays.getAdapter().getItemCount());

        waitUntil(() -> overlays.getChildCount() > 2);
        overlays.getChildAt(2).performClick(); // the yellow triangle
        waitUntil(() -> editor.overlayImage.getDrawable() != null);
        Bitmap overlay = bitmapOf(editor.overlayImage);
        assertEquals(YELLOW_OVERLAY, overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2));
        // The overlay is yellow at its centre and transparent at its corner, so the photo stays
        // visible around it.
        assertEquals(0, Color.alpha(overlay.getPixel(0, 0)));

        clear.performClick();
        assertNull(editor.overlayImage.getDrawable());
    }

    @Test
    public void stickerDialogLoadsCategoriesAndStickersAndATapAddsTheSticker() throws Exception {
        SingleFrameEdit editor = editor();
        View stickers = editor.findViewById(ViewIds.stickerView);
        // The sticker view draws nothing until a sticker is added.
        assertEquals(0, opaquePixels(drawn(stickers)));

        editor.findViewById(ViewIds.stickerButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView categories = dialog.findViewById(ViewIds.categoryRecycler);
        RecyclerView grid = dialog.findViewById(ViewIds.stickerRecycler);
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        assertEquals(2, categories.getAdapter().getItemCount());
        // Two categories and three stickers come from the server, shown three per row.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        grid.getChildAt(0).performClick(); // the blue star of the first category
        assertFalse(dialog.isShowing());
        // The sticker is drawn once its image has downloaded. Its centre is expected to match the
        // source star's centre pixel.
        waitUntil(() -> opaquePixels(drawn(stickers)) > 0);
        Bitmap star = BitmapFactory.decodeFile("stubs/server/data/stickers/1-Stars/blue-star.png");
        assertEquals(star.getPixel(star.getWidth() / 2, star.getHeight() / 2),
                drawn(stickers).getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2));
    }

    @Test
    public void overlappingStickerRequestsShowOneCategoryOnce() {
        SingleFrameEdit editor = editor();
        editor.findViewById(ViewIds.stickerButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(ViewIds.categoryRecycler);
        RecyclerView grid = dialog.findViewById(ViewIds.stickerRecycler);
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        // Two rebinds of the selected category, each sending a request, before either answers.
        rebind(categories);
        assertEquals(3, grid.getAdapter().getItemCount());
        rebind(categories);
        View spinner = dialog.findViewById(ViewIds.stickerLoading);
        waitUntil(() -> spinner.getVisibility() == View.GONE && grid.getChildCount() == 3);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void textAfterDoneIsAddedAsAStickerAndAfterBackNothingIs() {
        ActivityController<SingleFrameEdit> controller = editorController();
        View stickers = controller.get().findViewById(ViewIds.stickerView);
        addText(controller, true);
        int drawn = opaquePixels(drawn(stickers));
        assertTrue(drawn > 0);

        // Drag the text away from the middle, where a second copy would land.
        float cx = stickers.getWidth() / 2f;
        float cy = stickers.getHeight() / 2f;
        touch(stickers, MotionEvent.ACTION_DOWN, cx, cy);
        touch(stickers, MotionEvent.ACTION_MOVE, cx, cy + 120);
        touch(stickers, MotionEvent.ACTION_UP, cx, cy + 120);
        drawn = opaquePixels(drawn(stickers));

        addText(controller, false);
        // Backing out of the text screen adds nothing, so the opaque count stays the same.
        assertEquals(drawn, opaquePixels(drawn(stickers)));
        controller.pause().resume();
        // Another pause and resume must not add the text again.
        assertEquals(1, stickerCount(stickers));
    }

    @Test
    public void frameButtonPicksAnotherFrameFromTheListThatReplacesTheShownOne() {
        SingleFrameEdit editor = editor();
        editor.findViewById(ViewIds.frameButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SingleFrames.class.getName(), request.intent.getComponent().getClassName());
        // Key "1" opens the grid in pick mode. A tap there finishes it with the frame address as a
        // RESULT_OK result.
        assertEquals("1", request.intent.getStringExtra("key"));

        SingleFrames list = frames(request.intent);
        tapFrame(list, 1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertTrue(result.getStringExtra("image").endsWith("/app_single_portrait_frames/2.png"));

        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        ImageView frame = editor.findViewById(ViewIds.frameImage);
        // The editor loads the returned frame asynchronously. The test waits until the corner
        // shows frame 2.
        waitUntil(() -> frame.getDrawable() != null && bitmapOf(frame).getPixel(0, 0) == FRAME_2);
    }

    @Test
    public void saveCapturesPhotoOverlayFrameAndTextWithoutHandlesAndOpensTheFile() throws Exception {
        ActivityController<SingleFrameEdit> controller = editorController();
        SingleFrameEdit editor = controller.get();
        editor.findViewById(ViewIds.saveButton).performClick();
        // Saving without a photo is refused with a toast.
        assertEquals("Please select a photo", ShadowToast.getTextOfLatestToast());

        pickPhoto(editor, 200, 150);
        editor.findViewById(ViewIds.overlayButton).performClick();
        RecyclerView overlays = editor.findViewById(ViewIds.overlayList);
        waitUntil(() -> overlays.getChildCount() > 2);
        overlays.getChildAt(2).performClick();
        waitUntil(() -> editor.overlayImage.getDrawable() != null);
        addText(controller, true);

        // The overlay panel is still open when save is pressed. Save must close it and then
        // capture.
        editor.findViewById(ViewIds.saveButton).performClick(); // closes the overlay panel and saves
        waitUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        Intent full = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        File file = new File(full.getStringExtra("image"));
        // The file is written to the NewYearPhotoFrames folder under the app's files directory and
        // opened in the full-screen viewer.
        assertEquals(new File(editor.getFilesDir(), "NewYearPhotoFrames"), file.getParentFile());

        Set<Integer> saved = colours(BitmapFactory.decodeFile(file.getPath()));
        assertTrue(saved.contains(PHOTO));
        assertTrue(saved.contains(YELLOW_OVERLAY));
        assertTrue(saved.contains(FRAME_1));
        assertTrue(saved.contains(Color.RED)); // the text
        // White would come from the selected sticker's border and handles. Their absence shows the
        // capture was taken without the selection drawn.
        assertFalse(saved.contains(Color.WHITE)); // the selected sticker's border and handle

        // Saved: back leaves at once.
        editor.onBackPressed();
        // After a successful save, back finishes the editor at once, without the exit dialog.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndOpensNothing() throws Exception {
        SingleFrameEdit editor = editor();
        pickPhoto(editor, 200, 150);
        // A plain file takes the path of the images folder, so the save cannot write there. It
        // must show the error toast, open nothing and leave isSaved false.
        assertTrue(new File(editor.getFilesDir() + editor.getString(StringIds.imagesDirectory)).createNewFile());
        editor.findViewById(ViewIds.saveButton).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isSaved);
    }

    @Test
    public void thirdSaveShowsTheRateDialogWhoseButtonOpensTheStore() throws Exception {
        SingleFrameEdit editor = editor();
        // This editor's rate counter is seeded at 2, so this save is the third. It shows the rate
        // dialog and does not open the saved file.
        editor.getSharedPreferences("Rate_Preferences", 0).edit().putInt("saved_frequency", 2).commit();
        pickPhoto(editor, 200, 150);
        editor.findViewById(ViewIds.saveButton).performClick();
        waitUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(editor).getNextStartedActivity());

        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(ViewIds.rateButton).performClick();
        // Runs any work still queued on the main looper, so the store intent is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + editor.getPackageName(), store.getDataString());
    }

    @Test
    public void backClosesAPanelThenAsksAndOnlyExitLeaves() {
        SingleFrameEdit editor = editor();
        editor.findViewById(ViewIds.overlayButton).performClick();
        // While a panel is open, back only closes it. Only after that does back bring up the exit
        // dialog.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(ViewIds.overlayList).getVisibility());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Cancel closes the dialog and keeps the editor. Exit, pressed below, finishes it.
        exit.findViewById(ViewIds.cancelText).performClick();
        assertFalse(exit.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(ViewIds.exitText).performClick();
        assertTrue(editor.isFinishing());
    }
}

/*
 * Drives the landscape frame list and its two-photo editor through Robolectric against the content
 * server, covering the same paths the app takes from Home onward. Each test builds its activities,
 * then uses waitUntil to poll until the server's answers have reached the views. Before a test
 * taps into a RecyclerView it measures and lays the view out at a fixed size, so that view holders
 * exist for the positions it uses. The openEditor helper stores its controller in a field, and the
 * text test needs that field to pause and resume the editor around the text screen. The permission
 * grant in grantPhotos runs before every test, so the pick and camera paths are never stopped by a
 * permission prompt.
 */
package com.gardatix.newyearphotoframes;

import static com.gardatix.newyearphotoframes.TestSupport.drawn;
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
import static org.junit.Assert.assertNotNull;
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import common.StringIds;
import common.ViewIds;

import model.BorderPhoto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/** The landscape frames list and its editor, against the content server. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeFramesTest {
    /**
     * Base address of the landscape frames. The tests expect list position p to hand out file p+1,
     * so position 1 gives 2.png and position 2 gives 3.png.
     */
    private static final String FRAMES = "http://greetingsapp.example/files/app_single_landscape_frames/";
    /**
     * Colour read at pixel (2, 2) of frame 1, which is the frame openEditor loads and the one the
     * save test finds in the saved image's corner.
     */
    private static final int FRAME_RED = Color.rgb(200, 30, 40);
    /**
     * Colour read at pixel (2, 2) of frame 2, shown by the thumbnail at list position 1 and by the
     * editor after the frame button swaps frames.
     */
    private static final int FRAME_GOLD = Color.rgb(230, 180, 30);

    @Before
    public void grantPhotos() {
        // Granted up front so the editor's photo pick and camera paths go straight to the picker,
        // with no permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    // ---------------------------------------------------------------- list

    private static RecyclerView loadedList(SingleLandscape list) {
        // The list fills this recycler only after the frames request answers, so the adapter is
        // null until then.
        RecyclerView recycler = list.findViewById(ViewIds.recyclerView);
        waitUntil(() -> recycler.getAdapter() != null);
        // A 3000 px exact height is tall enough for all three frames to be bound at once. Without
        // this layout, findViewHolderForAdapterPosition would return null and frameItem would
        // throw.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 320, 3000);
        return recycler;
    }

    private static View frameItem(RecyclerView recycler, int position) {
        // The click listener sits on the item's container view, not on the item root, so the tap
        // has to go to the container.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.itemContainer);
    }

    @Test
    public void homeOpensTheListWhichFillsFromTheServerAndATapOpensTheEditor() {
        // Starts from Home so the test checks the intent the app itself builds, not one made by
        // hand.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(ViewIds.landscapeEntry).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleLandscape.class.getName(), opened.getComponent().getClassName());

        SingleLandscape list = Robolectric.buildActivity(SingleLandscape.class, opened).setup().get();
        RecyclerView recycler = loadedList(list);
        // The server's landscape frame list holds three frames. The spinner is expected to be gone
        // once they are shown.
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(ViewIds.progressBar).getVisibility());
        ImageView thumbnail = recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.itemImage);
        // Thumbnails load on their own after binding, so the test polls for the drawable before
        // reading its pixel.
        waitUntil(() -> thumbnail.getDrawable() != null);
        assertEquals(FRAME_GOLD, pixel(thumbnail.getDrawable(), 2, 2));

        frameItem(recycler, 1).performClick();
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(SingleLandscapeEdit.class.getName(), editor.getComponent().getClassName());
        // A tap at position 1 passes the second frame's full address to the editor in the image
        // extra.
        assertEquals(FRAMES + "2.png", editor.getStringExtra("image"));
    }

    @Test
    public void startedToPickAFrameItReturnsTheFrame() {
        // A key extra of "1" puts the list in pick mode: a tap returns the frame as a result
        // instead of opening the editor.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SingleLandscape.class).putExtra("key", "1");
        SingleLandscape list = Robolectric.buildActivity(SingleLandscape.class, pick).setup().get();
        frameItem(loadedList(list), 2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(FRAMES + "3.png", shadowOf(list).getResultIntent().getStringExtra("image"));
        assertTrue(list.isFinishing());
        // In pick mode the list finishes with RESULT_OK and the frame address, and starts no other
        // activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aBodyThatIsNotJsonShowsTheToast() throws Exception {
        // While the server answers with an HTML page, the list should stop its spinner, show the
        // generic error toast and never set an adapter.
        withServerAnswering("<html>Service Unavailable</html>", () -> {
            SingleLandscape list = Robolectric.buildActivity(SingleLandscape.class).setup().get();
            waitUntil(() -> list.findViewById(ViewIds.progressBar).getVisibility() == View.GONE);
            assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
            assertNull(((RecyclerView) list.findViewById(ViewIds.recyclerView)).getAdapter());
        });
    }

    @Test
    public void aRefusedRequestIsNotRetriedForeverAndEndsTheSpinner() throws Exception {
        // Each refused request has to end its spinner. If the request were retried without end,
        // waitUntil would never see GONE.
        withServerAnswering("403 Forbidden", "refused", () -> {
            SingleLandscape list = Robolectric.buildActivity(SingleLandscape.class).setup().get();
            waitUntil(() -> list.findViewById(ViewIds.progressBar).getVisibility() == View.GONE);
        });

        // The editor's sticker requests: the categories as the dialog opens, a category's stickers.
        SingleLandscapeEdit editor = openEditor();
        // The dialog is opened before the server starts refusing, so its categories and first
        // stickers load normally.
        Dialog dialog = stickerDialog(editor);
        RecyclerView categories = dialog.findViewById(ViewIds.recyclerCategories);
        View spinner = dialog.findViewById(ViewIds.progressStickers);
        withServerAnswering("403 Forbidden", "refused", () -> {
            // Category 1 is tapped while requests are refused. After relayout the spinner must
            // show at once, then clear once the refusal comes back.
            categories.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.layoutItem).performClick();
            relayout(categories);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            waitUntil(() -> spinner.getVisibility() == View.GONE);
            // Reopening the dialog sends a new categories request, which is also refused, and its
            // spinner must end as well.
            editor.findViewById(ViewIds.layoutSticker).performClick();
            View reopened = ShadowDialog.getLatestDialog().findViewById(ViewIds.progressStickers);
            waitUntil(() -> reopened.getVisibility() == View.GONE);
        });
    }

    // ---------------------------------------------------------------- editor

    private ActivityController<SingleLandscapeEdit> controller;

    /**
     * Opens the editor on frame 1 and waits for the frame image to load. It also stores the
     * controller in the field, replacing any earlier one.
     */
    private SingleLandscapeEdit openEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleLandscapeEdit.class).putExtra("image", FRAMES + "1.png");
        controller = Robolectric.buildActivity(SingleLandscapeEdit.class, intent).setup();
        SingleLandscapeEdit editor = controller.get();
        ImageView frame = editor.findViewById(ViewIds.imageFrame);
        waitUntil(() -> frame.getDrawable() != null);
        return editor;
    }

    /** Picks a photo of one colour through the given pick button; returns the request code used. */
    private static int pick(SingleLandscapeEdit editor, int buttonId, int color) throws Exception {
        editor.findViewById(buttonId).performClick();
        // The pick button starts the picker for a result. The request code tells the editor which
        // slot to fill.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("e2.PickerActivity", request.intent.getComponent().getClassName());
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(pickedPhoto(100, 80, color));
        // The picker's result carries the chosen photos as a list of Uris under the
        // SELECTED_PHOTOS extra. Here the list holds one solid-colour 100×80 photo.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos));
        return request.requestCode;
    }

    /**
     * Fills both slots: red in the first through request 532 and blue in the second through 533.
     * The filter and swap tests rely on these colours.
     */
    private SingleLandscapeEdit editorWithTwoPhotos() throws Exception {
        SingleLandscapeEdit editor = openEditor();
        assertEquals(532, pick(editor, ViewIds.layoutPickFirst, Color.RED));
        assertEquals(533, pick(editor, ViewIds.layoutPickSecond, Color.BLUE));
        return editor;
    }

    private static int shown(SingleLandscapeEdit editor, int imageId) {
        // Pixel (1, 1) is enough because each picked photo is a single colour throughout.
        return pixel(((ImageView) editor.findViewById(imageId)).getDrawable(), 1, 1);
    }

    private static int pixel(Drawable drawable, int x, int y) {
        // Assumes the drawable is a BitmapDrawable and throws otherwise.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(x, y);
    }

    @Test
    public void theEditorShowsTheFrameAndEachPickedPhotoInItsSlot() throws Exception {
        SingleLandscapeEdit editor = editorWithTwoPhotos();
        assertEquals(FRAME_RED, pixel(((ImageView) editor.findViewById(ViewIds.imageFrame)).getDrawable(), 2, 2));
        // Once the frame has loaded, its own progress view must be hidden.
        assertEquals(View.GONE, editor.findViewById(ViewIds.progressFrame).getVisibility());
        assertEquals(Color.RED, shown(editor, ViewIds.imageFirst));
        assertEquals(Color.BLUE, shown(editor, ViewIds.imageSecond));
    }

    @Test
    public void swapExchangesThePhotosAndSwapsBack() throws Exception {
        SingleLandscapeEdit editor = editorWithTwoPhotos();
        editor.findViewById(ViewIds.layoutSwap).performClick();
        assertEquals(Color.BLUE, shown(editor, ViewIds.imageFirst));
        assertEquals(Color.RED, shown(editor, ViewIds.imageSecond));
        editor.findViewById(ViewIds.layoutSwap).performClick();
        assertEquals(Color.RED, shown(editor, ViewIds.imageFirst));
        assertEquals(Color.BLUE, shown(editor, ViewIds.imageSecond));
    }

    /**
     * Recreates the case where the activity was recreated while the picker was open. The result
     * arrives at a new editor that has been created and started but not resumed.
     */
    @Test
    public void aPhotoPickedWhileTheEditorWasRotatedShows() throws Exception {
        // The picker is open when the editor is turned: the new editor, not yet resumed, holds the
        // framework's retained state when the photo comes back.
        SingleLandscapeEdit old = openEditor();
        // Captures the retained non-configuration state from the old editor, the same state the
        // framework hands over on a configuration change.
        Object retained = ReflectionHelpers.callInstanceMethod(Activity.class, old, "retainNonConfigurationInstances");
        SingleLandscapeEdit editor = Robolectric.buildActivity(SingleLandscapeEdit.class, old.getIntent()).create().start().get();
        // Hands that state to the new editor the same way the framework would.
        ReflectionHelpers.setField(Activity.class, editor, "mLastNonConfigurationInstances", retained);
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(pickedPhoto(100, 80, Color.RED));
        // Request code 532 targets the first slot. The photo must show even though onResume has
        // not run yet.
        editor.onActivityResult(532, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos));
        assertEquals(Color.RED, shown(editor, ViewIds.imageFirst));
    }

    @Test
    public void aPhotoMovesZoomsAndTurnsByTouch() throws Exception {
        SingleLandscapeEdit editor = editorWithTwoPhotos();
        ImageView photo = editor.findViewById(ViewIds.imageFirst);
        // Taken before any rotation, because the expected matrix turns around the view's centre (w
        // / 2, h / 2).
        int w = photo.getMeasuredWidth();
        int h = photo.getMeasuredHeight();
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        // A one-finger drag from (10, 10) to (40, 30) moves the photo by (30, 20). That is why the
        // image origin maps to (30, 20) and the view switches to matrix scaling.
        touch(photo, MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        assertEquals(30, mapped(photo, 0, 0)[0], 0.01f);
        assertEquals(20, mapped(photo, 0, 0)[1], 0.01f);

        // A second finger 100 px to the right, then both 200 px apart on a vertical line:
        // doubled in size around (90, 30) and turned by -90 degrees around the view's centre.
        touch(photo, MotionEvent.ACTION_UP, 40, 30);
        touch(photo, MotionEvent.ACTION_DOWN, 40, 30);
        // The fingers start at (40, 30) and (140, 30): 100 px apart, midpoint (90, 30), angle 0°.
        touch(photo, secondPointer(MotionEvent.ACTION_POINTER_DOWN), 40, 30, 140, 30);
        // They move to (90, 130) and (90, -70): 200 px apart with the same midpoint (90, 30). The
        // line from the first finger to the second now points up, at -90° in screen coordinates,
        // so the expected change is scale 2 about (90, 30) followed by a -90° turn.
        touch(photo, MotionEvent.ACTION_MOVE, 90, 130, 90, -70);
        Matrix expected = new Matrix();
        expected.setTranslate(30, 20);
        expected.postScale(2, 2, 90, 30);
        // The expected matrix repeats the same steps in the same order as the gestures: drag, then
        // scale, then rotate. All nine values are compared within 0.01.
        expected.postRotate(-90, w / 2, h / 2);
        float[] want = new float[9];
        float[] got = new float[9];
        expected.getValues(want);
        photo.getImageMatrix().getValues(got);
        for (int i = 0; i < 9; i++) {
            assertEquals(want[i], got[i], 0.01f);
        }
    }

    private static float[] mapped(ImageView view, float x, float y) {
        float[] point = {x, y};
        // Maps a point in image coordinates through the view's current matrix to find where it is
        // drawn in the view.
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void aFilterThumbnailFiltersBothPhotos() throws Exception {
        SingleLandscapeEdit editor = editorWithTwoPhotos();
        editor.findViewById(ViewIds.layoutFilter).performClick();
        Gallery gallery = editor.findViewById(ViewIds.galleryFilters);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // Index 5 of the filter gallery is expected to be the Invert filter, and the next line
        // checks its name.
        int invert = 5;
        assertEquals("Invert", ((BorderPhoto) gallery.getAdapter().getItem(invert)).getName());
        gallery.performItemClick(gallery.getAdapter().getView(invert, null, gallery), invert, invert);
        // Invert turns red (255, 0, 0) into cyan (0, 255, 255) and blue into yellow. The filter
        // runs asynchronously, so the test polls the first photo and then checks the second.
        waitUntil(() -> shown(editor, ViewIds.imageFirst) == Color.CYAN);
        assertEquals(Color.YELLOW, shown(editor, ViewIds.imageSecond));
    }

    /** Opens the sticker dialog and waits for its categories and the first one's stickers. */
    private static Dialog stickerDialog(SingleLandscapeEdit editor) {
        // Opening the dialog sends the categories request, and the first category's stickers are
        // loaded after that.
        editor.findViewById(ViewIds.layoutSticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView categories = dialog.findViewById(ViewIds.recyclerCategories);
        RecyclerView stickers = dialog.findViewById(ViewIds.recyclerStickers);
        // The server has two sticker categories. The categories recycler is laid out only after
        // they arrive, so that view holders exist for tapping and rebinding.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        categories.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 320, 96);
        // Three stickers in the first category is what the later tests count against.
        waitUntil(() -> stickers.getAdapter() != null && stickers.getAdapter().getItemCount() == 3);
        return dialog;
    }

    @Test
    public void aStickerFromTheServerIsAddedToTheStickerView() {
        SingleLandscapeEdit editor = openEditor();
        Dialog dialog = stickerDialog(editor);
        RecyclerView stickers = dialog.findViewById(ViewIds.recyclerStickers);
        // Laid out so that findViewHolderForAdapterPosition(0) returns a holder the test can tap.
        stickers.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        stickers.layout(0, 0, 320, 400);

        View sticker = editor.findViewById(ViewIds.stickerView);
        assertEquals(0, stickerCount(sticker));
        stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.imageItem).performClick();
        // Choosing a sticker closes the dialog at once. The sticker itself is added later, once
        // its image has downloaded.
        assertFalse(dialog.isShowing());
        waitUntil(() -> stickerCount(sticker) == 1);
        Bitmap drawn = drawn(sticker);
        // A non-transparent centre pixel shows that the new sticker was drawn in the middle of the
        // sticker view.
        assertTrue(Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)) > 0);
    }

    @Test
    public void overlappingStickerRequestsShowOneCategoryOnce() {
        Dialog dialog = stickerDialog(openEditor());
        RecyclerView categories = dialog.findViewById(ViewIds.recyclerCategories);
        RecyclerView stickers = dialog.findViewById(ViewIds.recyclerStickers);
        // Two rebinds of the selected category, each sending a request, before either answers.
        rebind(categories);
        assertEquals(3, stickers.getAdapter().getItemCount());
        rebind(categories);
        View spinner = dialog.findViewById(ViewIds.progressStickers);
        waitUntil(() -> spinner.getVisibility() == View.GONE);
        assertEquals(3, stickers.getAdapter().getItemCount());
    }

    @Test
    public void doneOnTheTextScreenAddsTheTextAsAStickerAndBackAddsNothing() {
        SingleLandscapeEdit editor = openEditor();
        View sticker = editor.findViewById(ViewIds.stickerView);

        editor.findViewById(ViewIds.layoutText).performClick();
        Intent text = shadowOf(editor).getNextStartedActivity();
        assertEquals(LandscapeTextActivity.class.getName(), text.getComponent().getClassName());
        // The editor is paused while the text screen runs, so that resume is where it picks up the
        // typed text.
        controller.pause();
        LandscapeTextActivity typing = Robolectric.buildActivity(LandscapeTextActivity.class, text).setup().get();
        typing.textInput.setText("2025");
        typing.findViewById(ViewIds.textDone).performClick();
        controller.resume();
        assertEquals(1, stickerCount(sticker));
        Bitmap drawn = drawn(sticker);
        // The text is expected to be drawn in red. countRed finds at least one strongly red pixel.
        assertTrue(countRed(drawn) > 0);

        editor.findViewById(ViewIds.layoutText).performClick();
        controller.pause();
        // Backing out of the text screen must add nothing on resume.
        Robolectric.buildActivity(LandscapeTextActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get().onBackPressed();
        controller.resume();
        assertEquals(1, stickerCount(sticker));
        // A further pause and resume must not add the earlier text again.
        controller.pause().resume();
        assertEquals(1, stickerCount(sticker));
    }

    @Test
    public void theFrameButtonPicksAnotherFrameThatReplacesTheShownOne() {
        SingleLandscapeEdit editor = openEditor();
        editor.findViewById(ViewIds.layoutFrame).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SingleLandscape.class.getName(), request.intent.getComponent().getClassName());
        // The frame button opens the list in pick mode with key "1", the same mode tested in
        // startedToPickAFrameItReturnsTheFrame.
        assertEquals("1", request.intent.getStringExtra("key"));

        SingleLandscape list = Robolectric.buildActivity(SingleLandscape.class, request.intent).setup().get();
        frameItem(loadedList(list), 1).performClick();
        // The list's real result code and intent are passed back to the editor, so the handoff is
        // exercised from both ends.
        shadowOf(editor).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ImageView frame = editor.findViewById(ViewIds.imageFrame);
        // The new frame loads asynchronously. The test waits until the drawn frame is frame 2's
        // colour, not just any drawable.
        waitUntil(() -> frame.getDrawable() != null && pixel(frame.getDrawable(), 2, 2) == FRAME_GOLD);
    }

    @Test
    public void saveNeedsTheFirstPhotoThenSavesTheComposedFrameAndShowsIt() throws Exception {
        SingleLandscapeEdit editor = openEditor();
        // Saving with no first photo shows a toast and starts nothing. The second photo alone is
        // not what is checked here.
        editor.findViewById(ViewIds.layoutSave).performClick();
        assertEquals("Please choose the first photo first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        pick(editor, ViewIds.layoutPickFirst, Color.RED);
        pick(editor, ViewIds.layoutPickSecond, Color.BLUE);
        editor.findViewById(ViewIds.layoutSave).performClick();
        // Saving runs in the background. The test polls until the next started activity is the
        // full-screen viewer, without taking it off the queue.
        waitUntil(() -> FullScreenActivity.class.getName().equals(shadowOf(editor).peekNextStartedActivity().getComponent().getClassName()));
        Intent shownFile = shadowOf(editor).getNextStartedActivity();
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        String path = shownFile.getStringExtra("image");
        // Saved files go into a NewYearPhotoFrames folder under the app's files directory.
        assertTrue(path.startsWith(editor.getFilesDir() + "/NewYearPhotoFrames/"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        View captured = editor.findViewById(ViewIds.frameCapture);
        // The saved bitmap is the capture view drawn at its own size.
        assertEquals(captured.getWidth(), saved.getWidth());
        assertEquals(captured.getHeight(), saved.getHeight());
        int w = saved.getWidth();
        int h = saved.getHeight();
        assertEquals(FRAME_RED, saved.getPixel(2, 2));
        // In the saved image the first photo is on the left half and the second on the right.
        // Points at a quarter and three quarters of the width, halfway down, land inside each.
        assertEquals(Color.RED, saved.getPixel(w / 4, h / 2));
        assertEquals(Color.BLUE, saved.getPixel(3 * w / 4, h / 2));
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndOpensNothing() throws Exception {
        SingleLandscapeEdit editor = openEditor();
        pick(editor, ViewIds.layoutPickFirst, Color.RED);
        // Clears the picker intent, so the check below sees only what the save starts.
        shadowOf(editor).clearNextStartedActivities();
        // A plain file takes the path of the images folder, so the save cannot write there. It
        // must show the error toast and open nothing.
        assertTrue(new File(editor.getFilesDir() + editor.getString(StringIds.imagesDirectory)).createNewFile());
        editor.findViewById(ViewIds.layoutSave).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void theThirdSaveShowsTheRateDialogInstead() throws Exception {
        // The landscape editor's rate counter is seeded at 2, so this save is the third. It shows
        // the rate dialog instead of opening the saved image.
        RuntimeEnvironment.getApplication().getSharedPreferences("Rate_Preferences1", 0).edit().putInt("saved_frequency", 2).commit();
        SingleLandscapeEdit editor = openEditor();
        pick(editor, ViewIds.layoutPickFirst, Color.RED);
        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(ViewIds.layoutSave).performClick();
        waitUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(ViewIds.textRate));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backWhenUnsavedAsksBeforeLeavingAndTheExitIconFinishes() {
        SingleLandscapeEdit editor = openEditor();
        // Back with unsaved work asks through a dialog instead of finishing.
        editor.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(editor.isFinishing());
        // The No button only closes the dialog. Yes, pressed below, finishes the editor.
        exit.findViewById(ViewIds.textNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.textYes).performClick();
        assertTrue(editor.isFinishing());

        SingleLandscapeEdit other = openEditor();
        // The exit icon finishes the editor directly, with no dialog.
        other.findViewById(ViewIds.imageExit).performClick();
        assertTrue(other.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static int countRed(Bitmap bitmap) {
        // Samples every second pixel along both axes, a quarter of the bitmap, and counts nearly
        // opaque pixels with red above 200 and green and blue below 60.
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) {
                    count++;
                }
            }
        }
        return count;
    }
}

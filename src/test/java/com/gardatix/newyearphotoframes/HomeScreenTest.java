/*
 * Robolectric tests for HomeScreen, the screen where a photo is picked. A tap on the preview opens
 * a dialog to choose the gallery or the camera. Either choice first needs both READ_MEDIA_IMAGES
 * and CAMERA; if they are refused, a dialog offers the app's settings page. A camera result is
 * scaled and turned using its EXIF data, and a gallery pick is copied byte for byte into
 * photoFile. Next opens Home only once a photo exists. The tests read the activity's fields
 * directly, such as previewImage, imagePath and photoFile.
 */
package com.gardatix.newyearphotoframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import common.StringIds;
import common.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The order matters: assertArrayEquals compares the requested permissions with this array
     * position by position.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};

    private HomeScreen launch() {
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    private Dialog openPhotoSourceDialog(HomeScreen activity) {
        activity.previewImage.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void launchShowsTitleNextHintAdSlotAndAnimation() {
        HomeScreen activity = launch();
        assertEquals("New Year Photo Frames", activity.titleView.getText().toString());
        assertEquals("Next", activity.nextButton.getText().toString());
        assertEquals("Tap the picture to choose a photo", activity.hintView.getText().toString());
        assertTrue(activity.adContainer.getChildAt(0) instanceof AdView);
        assertNotNull(activity.previewImage.getAnimation());
    }

    @Test
    public void cameraPhotoIsScaledTurnedShownAndNextLeadsToHome() throws Exception {
        HomeScreen activity = launch();
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registers a camera app for ACTION_IMAGE_CAPTURE so that the capture intent resolves to
        // an app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Dialog dialog = openPhotoSourceDialog(activity);
        assertEquals("Gallery", ((TextView) dialog.findViewById(ViewIds.galleryText)).getText().toString());
        assertEquals("Camera", ((TextView) dialog.findViewById(ViewIds.cameraText)).getText().toString());
        dialog.findViewById(ViewIds.cameraOption).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Camera captures use request code 111. The output Uri uses the authority named by
        // mainAuthority.
        assertEquals(111, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getString(StringIds.mainAuthority), output.getAuthority());

        // The camera writes an 800x600 JPEG taken with the phone turned by 90 degrees.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // Writes the camera's picture to the activity's imagePath, where the result handler reads
        // it.
        try (FileOutputStream out = new FileOutputStream(activity.imagePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(activity.imagePath);
        // Orientation ROTATE_90 tells the handler to turn the image by a quarter.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        Bitmap shown = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
        // Turning 800x600 by a quarter gives 600x800, and halving that gives the 300x400 checked
        // here.
        assertEquals(300, shown.getWidth());
        assertEquals(400, shown.getHeight());

        activity.nextButton.performClick();
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsTheSetIsRequestedAndARefusalOffersTheSettingsPage() {
        HomeScreen activity = launch();
        // No permissions are granted here, so the camera option has to request them first.
        openPhotoSourceDialog(activity).findViewById(ViewIds.cameraOption).performClick();
        assertArrayEquals(MEDIA, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permission request itself shows up as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // Both permissions are refused for request code 101, which must bring up an AlertDialog.
        activity.onRequestPermissionsResult(101, MEDIA, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so the looper runs before the settings
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens for this app's own package.
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void galleryPickIsCopiedIntoAFile() throws Exception {
        HomeScreen activity = launch();
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        openPhotoSourceDialog(activity).findViewById(ViewIds.galleryOption).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Gallery picks use ACTION_PICK with request code 222.
        assertEquals(222, pick.requestCode);

        File picked = new File(activity.getCacheDir(), "picked-source.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked file's bytes must reach photoFile unchanged, so the test writes arbitrary
        // bytes instead of a real image.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(activity.photoFile.toPath()));
    }

    @Test
    public void nextWithoutACameraPhotoAsksForOne() {
        HomeScreen activity = launch();
        activity.nextButton.performClick();
        // Without a photo, Next only shows a toast and starts nothing.
        assertEquals("Please select a photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Lets the user take a photo with the camera or choose one from the gallery, shows a downscaled,
 * rotation-corrected preview, and moves on to the Home screen only after hasPhoto is set. Tapping
 * the preview opens a dialog; each option first checks runtime permissions (media images and
 * camera on Android 13 and later, storage and camera before that) and either requests them or
 * launches the camera or the picker. Camera results return with request code 111, where the file
 * from createImageFile is decoded, scaled, rotated by its EXIF orientation and stored both in the
 * Global application object and in the preview. A denied permission leads to a dialog that offers
 * the app's system settings page.
 */
package com.gardatix.newyearphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import common.AnimIds;
import common.ContextWrapperHelper;
import common.FileUtils;
import common.LayoutIds;
import common.StringIds;
import common.ViewIds;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.IOException;

public class HomeScreen extends Activity {

    ImageView previewImage;
    TextView nextButton;
    Global app;
    Bitmap bitmap;
    /**
     * Set only after a camera photo has been decoded and shown; the next button checks it before
     * leaving this screen.
     */
    boolean hasPhoto = false;
    private AdView adView;
    FrameLayout adContainer;
    Animation animation;
    /**
     * File the camera app writes into; it is kept until onActivityResult reads it.
     */
    File pendingPhotoFile = null;
    /**
     * Must match the case 101 handled in onRequestPermissionsResult.
     */
    int permissionRequestCode = 101;
    TextView titleView, hintView;

    /**
     * Requested below Android 13; CAMERA is last, so onRequestPermissionsResult does not look at
     * its result.
     */
    String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * Requested on Android 13 and later, in place of the storage permissions.
     */
    String[] mediaPermissions = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA};


    /**
     * createTempFile inserts generated characters between "temp" and ".png", so each call makes a
     * new empty file in the app's own pictures directory; its absolute path is also stored in
     * imagePath.
     */
    private File createImageFile() throws IOException {

        String imageFileName = "temp";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".png", storageDir);
        imagePath = image.getAbsolutePath();
        return image;

    }

    String imagePath;
    File photoFile;

    /**
     * If no app can handle ACTION_IMAGE_CAPTURE, the method does nothing and no feedback is given.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // Create the File where the photo should go
            try {
                // On IOException, pendingPhotoFile keeps its previous value, which is null on a
                // first attempt, so the camera is then not started.
                pendingPhotoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (pendingPhotoFile != null)
            {
                // The authority string must match a FileProvider declared in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getResources().getString(StringIds.mainAuthority), pendingPhotoFile);
                // With EXTRA_OUTPUT the camera writes the full-size photo to this file, which is
                // why the result is read from the file and not from the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 111);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Any non-OK result, such as the user backing out of the camera, is ignored and leaves the
        // current photo and preview unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111)
            {
                // The new file replaces photoFile only when readable; otherwise the previous
                // photoFile is decoded, and if that is null the outer catch shows the error toast.
                if (pendingPhotoFile != null && pendingPhotoFile.canRead())
                {
                    photoFile = pendingPhotoFile;
                }

                try {
                    int angle = 0;
                    // EXIF failures only log; the angle then stays 0. Orientations other than the
                    // three rotations, including flips, also leave it at 0.
                    try {
                        ExifInterface ei = new ExifInterface(photoFile.getAbsolutePath());
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                angle = 90;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                angle = 180;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                angle = 270;
                                break;

                        }
                    }  catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Scales to a fixed width of 400 px keeping the aspect ratio, e.g. 3000x4000
                    // gives scale 0.1333 and height 533, so the result is 400x533.
                    int w = 400;
                    bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    double scale = w / (double) bitmap.getWidth();
                    int h = (int) (bitmap.getHeight() * scale);
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

                    // Rotating after scaling keeps the matrix work on the small bitmap; a 90
                    // degree turn makes 400x533 into 533x400.
                    Matrix mat = new Matrix();
                    mat.postRotate(angle);
                    // The Global object and the preview each get their own rotated copy made from
                    // the same scaled bitmap.
                    app.setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true));
                    previewImage.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true));
                    hasPhoto = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 222) {
                Uri pictureUri = imageReturnedIntent.getData();
                try {
                    photoFile = FileUtils.fromUri(this, pictureUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixel width divided by density gives the width in dp that the adaptive banner needs,
        // e.g. 1440 px at density 3.5 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Pads the root view by the system bar insets and returns them unconsumed so child views still
     * see them.
     */
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Both callbacks only forward to the base class; a failed ad leaves the container empty.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN makes the window shift to keep focused input visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(LayoutIds.activityHome);
        View view=findViewById(ViewIds.homeRoot);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> applyInsets(v, windowInsets));
        titleView = (TextView) findViewById(ViewIds.homeTitleText);
        hintView = (TextView) findViewById(ViewIds.hintText);
        adContainer = (FrameLayout) findViewById(ViewIds.adFrame);
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.adUnitId));
        adContainer.addView(adView);
        loadAd();
        // The cast requires the application class to be Global; the next button and the camera
        // result both depend on it.
        app = (Global) this.getApplication();
        previewImage = (ImageView) findViewById(ViewIds.previewImage);
        nextButton = (TextView) findViewById(ViewIds.nextText);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPhoto) {
                    // Navigation to Home is delegated to Global.startOrShowAd with the Home intent
                    // and this activity.
                    app.startOrShowAd(HomeScreen.this, new Intent(getApplicationContext(), Home.class), true, false);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(StringIds.select_photo), Toast.LENGTH_SHORT).show();
                }
            }
        });
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(HomeScreen.this);
                dialog.setTitle(getResources().getString(StringIds.select_photo));
                dialog.setContentView(LayoutIds.dialogPhotoSource);
                ((TextView) dialog.findViewById(ViewIds.galleryText)).setText(getResources().getString(StringIds.gallery));
                ((TextView) dialog.findViewById(ViewIds.cameraText)).setText(getResources().getString(StringIds.camera));
                LinearLayout cameraOption = (LinearLayout) dialog.findViewById(ViewIds.cameraOption);
                cameraOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                            // When permissions are missing they are requested and the method
                            // returns, so the user has to tap the camera option again after
                            // granting them.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (!hasPermissions(HomeScreen.this, mediaPermissions)) {
                                    ActivityCompat.requestPermissions(HomeScreen.this, mediaPermissions, permissionRequestCode);
                                    return;
                                }
                            } else {
                                if (!hasPermissions(HomeScreen.this, storagePermissions)) {
                                    ActivityCompat.requestPermissions(HomeScreen.this, storagePermissions, permissionRequestCode);
                                    return;
                                }
                            }
                        // Reached only when every permission for this Android version is already
                        // granted.
                        openCamera();
                    }
                });

                LinearLayout galleryOption = (LinearLayout) dialog.findViewById(ViewIds.galleryOption);
                galleryOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Same permission split as the camera option; after a grant the gallery is
                        // not opened until the user taps again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (!hasPermissions(HomeScreen.this, mediaPermissions)) {
                                ActivityCompat.requestPermissions(HomeScreen.this, mediaPermissions, permissionRequestCode);
                            } else {
                                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 222);
                            }
                        }else{
                            if (!hasPermissions(HomeScreen.this, storagePermissions)) {
                                ActivityCompat.requestPermissions(HomeScreen.this, storagePermissions, permissionRequestCode);
                            } else {
                                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 222);
                            }
                        }
                    }
                });

                dialog.show();
            }
        });

        animation =
                AnimationUtils.loadAnimation(this, AnimIds.photoAnimation);
        // Attaches the preview animation loaded from the resource just above.
        previewImage.setAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        // Recycles only the scaled bitmap in the field; the rotated copies given to the preview
        // and to Global are separate objects.
        try {
            if (bitmap != null)
                bitmap.recycle();
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }


    /**
     * Returns false at the first permission not granted, and true when the context or the array is
     * null or the array is empty.
     */
    boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only request code 101 is handled, which is the code both dialog options use.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    new AlertDialog.Builder(HomeScreen.this)
                            .setTitle(getResources().getString(StringIds.app_permission))
                            .setMessage(getResources().getString(StringIds.app_permission_message))
                            .setPositiveButton(getResources().getString(StringIds.app_settings), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent();
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Builds a "package:" URI from this app's package name so the
                                    // settings screen opens on this app's details.
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            })
                            .setNegativeButton(getResources().getString(StringIds.dialog_cancel), new DialogInterface.OnClickListener() {
                                // The negative button only closes the dialog; no permission is
                                // requested again.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Texts are re-read from resources every time the screen returns to the front, not only
        // once in onCreate.
        updateTexts();
    }

    public void updateTexts() {
        titleView.setText(getResources().getString(StringIds.title));
        nextButton.setText(getResources().getString(StringIds.next));
        hintView.setText(getResources().getString(StringIds.hint_select_photo));
    }
}

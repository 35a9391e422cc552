/*
 * Robolectric tests cover the saved-files screens. FilesScreen lists the app's images folder in
 * four tabs by file kind, and FullImageView pages through the images to share, delete or set one
 * as wallpaper. Images are written with ImageSaver.saveBitmap, and each one's colour is recorded
 * under the path that call returns. Tests can then tell which file a thumbnail or page shows from
 * one pixel. Viewer positions are compared with the order of folder().listFiles().
 */
package com.gardatix.newyearphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import common.ImageSaver;
import common.ImagesFragment;
import common.OthersFragment;
import common.SavedFilesFragment;
import common.StringIds;
import common.VideosFragment;
import common.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Files are written under this application's files directory, and its string resources supply
     * the expected labels.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Colour of each saved image, by file path. */
    private final Map<String, Integer> colors = new HashMap<>();

    @Test
    public void homeEntryOpensMyCreationsWithTabsAndSavedImages() throws IOException {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(ViewIds.filesEntry).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FilesScreen.class.getName(), started.getComponent().getClassName());

        ActivityController<FilesScreen> controller = Robolectric.buildActivity(FilesScreen.class, started).setup();
        FilesScreen screen = controller.get();
        // The title must be the app name, and the ad container's first child must be an AdView.
        assertEquals(app.getString(StringIds.appName), screen.titleView.getText().toString());
        assertTrue(((FrameLayout) screen.findViewById(ViewIds.adContainer)).getChildAt(0) instanceof AdView);
        TabLayout tabs = screen.tabLayout;
        assertEquals(4, tabs.getTabCount());
        int[] labels = {StringIds.tabImages, StringIds.tabVideos, StringIds.tabFavourites, StringIds.tabOthers};
        for (int i = 0; i < 4; i++) {
            assertEquals(app.getString(labels[i]), tabs.getTabAt(i).getText().toString());
        }
        View images = tabView(screen, ImagesFragment.class);
        // With no saved images, the Images tab shows its empty text with the no-saved-images
        // message.
        assertEquals(View.VISIBLE, images.findViewById(ViewIds.savedFilesEmpty).getVisibility());
        assertEquals(app.getString(StringIds.noSavedImages),
                ((TextView) images.findViewById(ViewIds.savedFilesEmpty)).getText().toString());

        save("red", Color.RED);
        save("blue", Color.BLUE);
        // Pausing and resuming must make the list read the folder again, which picks up the two
        // new files.
        controller.pause().resume();
        GridView grid = images.findViewById(ViewIds.savedFilesGrid);
        assertEquals(View.GONE, images.findViewById(ViewIds.savedFilesEmpty).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            File file = (File) grid.getAdapter().getItem(i);
            // Each grid item's thumbnail must show the colour recorded for that item's file.
            assertEquals((int) colors.get(file.getPath()), thumbColor(grid, i));
        }

        screen.findViewById(ViewIds.backButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tabsListOnlyTheirKindAndImagesKeepTheirPagerIndex() throws IOException {
        save("a", Color.RED);
        save("b", Color.GREEN);
        // Adds one video file and one other file beside the two images. Each tab must list only
        // its own kind.
        folder().mkdirs();
        new FileOutputStream(new File(folder(), "clip.mp4")).close();
        new FileOutputStream(new File(folder(), "notes.txt")).close();
        FilesScreen screen = Robolectric.buildActivity(FilesScreen.class).setup().get();
        GridView images = tabView(screen, ImagesFragment.class).findViewById(ViewIds.savedFilesGrid);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals("clip.mp4", onlyName(tabView(screen, VideosFragment.class)));
        // ViewPager only creates pages next to the current one. The Videos tab at index 1 exists
        // next to index 0, but the Others tab at index 3 needs the pager moved there first.
        screen.viewPager.setCurrentItem(3, false);
        assertEquals("notes.txt", onlyName(tabView(screen, OthersFragment.class)));

        File[] listing = folder().listFiles();
        for (int i = 0; i < 2; i++) {
            File file = (File) images.getAdapter().getItem(i);
            images.performItemClick(images.getAdapter().getView(i, null, images), i, i);
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(FullImageView.class.getName(), opened.getComponent().getClassName());
            // The "pos" extra is an index into folder().listFiles(), not a grid position. For each
            // tapped item, the file at that index must be the same file.
            assertEquals(file, listing[opened.getIntExtra("pos", -1)]);
        }
    }

    @Test
    public void shareItemCarriesAppNameAndStoreLink() throws Exception {
        FilesScreen screen = Robolectric.buildActivity(FilesScreen.class).setup().get();
        // Running the pending main-thread work lets the options menu and its share item be
        // created.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = screen.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(bar.getMenu().findItem(ViewIds.shareButton));
        assertNotNull(provider);

        // ActivityChooserModel and its methods are not public, so reflection reads the intent kept
        // for the default share history file. That intent is what the provider holds.
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        Method getIntent = model.getDeclaredMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, screen, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text must be the app name, a newline, and then the app's store link.
        assertEquals("text/*", share.getType());
        assertEquals(app.getString(StringIds.appName) + "\nhttps://play.google.com/store/apps/details?id=com.gardatix.newyearphotoframes",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tapOnSavedImageOpensItsPageAndPagerPagesThroughAll() throws IOException {
        save("one", Color.RED);
        save("two", Color.GREEN);
        save("three", Color.BLUE);
        FilesScreen screen = Robolectric.buildActivity(FilesScreen.class).setup().get();
        GridView grid = tabView(screen, ImagesFragment.class).findViewById(ViewIds.savedFilesGrid);
        File tapped = (File) grid.getAdapter().getItem(1);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        // The viewer is built from the intent that the grid tap started, so it opens on the tapped
        // file.
        FullImageView viewer = Robolectric.buildActivity(FullImageView.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals((int) colors.get(tapped.getPath()), pageColor(viewer));
        assertEquals(3, viewer.viewPager.getAdapter().getCount());
        File[] listing = folder().listFiles();
        for (int i = 0; i < 3; i++) {
            // Paging to index i must show the colour of the i-th file in the folder listing.
            viewer.viewPager.setCurrentItem(i, false);
            assertEquals((int) colors.get(listing[i].getPath()), pageColor(viewer));
        }
    }

    @Test
    public void shareButtonPutsCurrentImageInPicturesAndOpensChooser() throws IOException {
        save("one", Color.RED);
        save("two", Color.BLUE);
        FullImageView viewer = viewerAt(1);

        viewer.findViewById(ViewIds.shareButton).performClick();
        ContentResolver resolver = app.getContentResolver();
        // Sharing must first insert the current image into the images collection under the
        // Pictures relative path.
        ShadowContentResolver.InsertStatement insert = shadowOf(resolver).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("Pictures", insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream is the inserted URI. Decoding it must give
        // the page's colour.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap stored = BitmapFactory.decodeStream(resolver.openInputStream(stream));
        assertEquals(pageColor(viewer), stored.getPixel(0, 0));
    }

    @Test
    public void shareClosesTheStreamItWrites() throws IOException {
        save("one", Color.RED);
        boolean[] closed = new boolean[1];
        // Registers the stream for the URI that the share's first insert is expected to receive.
        // Its close records that it was called.
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new ByteArrayOutputStream() {
                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                });
        viewerAt(0).findViewById(ViewIds.shareButton).performClick();
        assertTrue(closed[0]);
    }

    @Test
    public void deleteRemovesCurrentFileThenLastOneClosesScreen() throws IOException {
        save("one", Color.RED);
        save("two", Color.BLUE);
        FullImageView viewer = viewerAt(1);
        // current is the file at index 1, the page the viewer opened on, and other is the file
        // left after the delete.
        File current = folder().listFiles()[1];
        File other = folder().listFiles()[0];

        viewer.findViewById(ViewIds.deleteButton).performClick();
        assertFalse(current.exists());
        assertEquals(app.getString(StringIds.imageDeleted), ShadowToast.getTextOfLatestToast());
        // After the delete only one page remains, and it must show the other file without closing
        // the viewer.
        assertEquals(1, viewer.viewPager.getAdapter().getCount());
        assertEquals((int) colors.get(other.getPath()), pageColor(viewer));
        assertFalse(viewer.isFinishing());

        viewer.findViewById(ViewIds.deleteButton).performClick();
        // Deleting the last image must remove the folder as well and finish the viewer.
        assertFalse(folder().exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deleteWithNoImageShowsDialogWhoseOkCloses() {
        // With nothing saved, delete must show a "No Image Available!" dialog.
        FullImageView viewer = viewerAt(0);
        viewer.findViewById(ViewIds.deleteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Image Available!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted on the main thread before checking that OK finished the viewer.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void wallpaperButtonSetsCurrentImage() throws IOException {
        save("one", Color.RED);
        save("two", Color.BLUE);
        FullImageView viewer = viewerAt(1);
        viewer.findViewById(ViewIds.wallpaperButton).performClick();
        // Robolectric's wallpaper shadow records the bitmap set for the system wallpaper, which
        // must match the page shown.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(pageColor(viewer), wallpaper.getPixel(0, 0));
        assertEquals(app.getString(StringIds.wallpaperSet), ShadowToast.getTextOfLatestToast());
    }

    private File folder() {
        // The same path expression that the failed-save test in DoubleFramesTest uses to block the
        // save.
        return new File(app.getFilesDir() + app.getString(StringIds.imagesDirectory));
    }

    private void save(String name, int color) throws IOException {
        // A solid 40 by 30 bitmap. Its colour is recorded under the path that saveBitmap returns,
        // so later checks can look it up by file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        colors.put(ImageSaver.saveBitmap(app, bitmap, name, "test"), color);
    }

    private FullImageView viewerAt(int pos) {
        // "pos" picks the page the viewer starts on.
        return Robolectric.buildActivity(FullImageView.class, new Intent(app, FullImageView.class).putExtra("pos", pos)).setup().get();
    }

    /** The view of the tab fragment of the given class, once the pager has created it. */
    private static View tabView(FilesScreen screen, Class<? extends SavedFilesFragment> tab) {
        // A one-slot array lets the lambda hand the view back. It polls until the pager has
        // created a fragment of that class with a view.
        View[] view = new View[1];
        TestSupport.waitUntil(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) {
                    view[0] = fragment.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    private static String onlyName(View tab) {
        GridView grid = tab.findViewById(ViewIds.savedFilesGrid);
        // The tab must list exactly one file before its name is returned.
        assertEquals(1, grid.getAdapter().getCount());
        return ((File) grid.getAdapter().getItem(0)).getName();
    }

    private static int thumbColor(GridView grid, int position) {
        // Builds a fresh item view from the adapter, so the check does not depend on the grid
        // having been laid out.
        ImageView thumb = grid.getAdapter().getView(position, null, grid).findViewById(ViewIds.savedFileThumb);
        return ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Colour of the image on the page the pager shows (the page whose left edge is scrolled to). */
    private static int pageColor(FullImageView viewer) {
        ViewPager pager = viewer.viewPager;
        ImageView[] shown = new ImageView[1];
        TestSupport.waitUntil(() -> {
            // Polls until the pager has a width, then takes the child whose left edge equals the
            // scroll offset, which is the page on screen.
            for (int i = 0; pager.getWidth() > 0 && i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    shown[0] = pager.getChildAt(i).findViewById(ViewIds.imageView);
                }
            }
            return shown[0] != null;
        });
        // Images are solid, so pixel (0, 0) gives the colour of the shown file.
        return ((BitmapDrawable) shown[0].getDrawable()).getBitmap().getPixel(0, 0);
    }
}

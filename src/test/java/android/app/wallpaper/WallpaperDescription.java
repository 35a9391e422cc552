package android.app.wallpaper;

/**
 * Stand-in for the Android 16 (SDK 36) class of this name, which the SDK 35 framework jar lacks.
 * Robolectric 4.18.1's ShadowWallpaperManager names it in a method signature, so without it
 * WallpaperManager cannot even be initialised on SDK 35. Only its name is needed; it is never used.
 */
public final class WallpaperDescription {
}

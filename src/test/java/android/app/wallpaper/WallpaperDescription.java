// Stands for the SDK 36 class that Robolectric's ShadowWallpaperManager names but the SDK 35
// runtime lacks; without it WallpaperManager cannot load in tests.
package android.app.wallpaper;

/**
 * Declares nothing, because only the class itself has to exist.
 */
public final class WallpaperDescription {
}

package android.app.wallpaper;

/**
 * Stands in for Android 16's WallpaperDescription, which Robolectric 4.18.1's ShadowWallpaperManager
 * names in its method signatures: SDK 35 has no such class, so without this WallpaperManager does not
 * load on the host.
 */
public final class WallpaperDescription {
}

package android.app.wallpaper;

/** Test shim: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, absent from the SDK 35 android-all jar. */
public final class WallpaperDescription {
    public android.util.SparseArray<android.graphics.Rect> getCropHints() {
        return null;
    }
}

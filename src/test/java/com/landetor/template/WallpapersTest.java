/*
 * Robolectric tests that drive the wallpapers tab of MainActivity through taps on its views and
 * then check the texts, list sizes, scheduled unlock alarms, posted notifications and started
 * intents that result. The static helpers open the tab, find the visible list and its rows, poll
 * until a condition holds, and pick the alarms and notifications out of Robolectric's shadow
 * services. Each test begins by opening the app or by reading the application context, except the
 * one that needs its own HTTP server, which first sets the wallpapers.url property and clears it
 * again in a finally block.
 */
package com.landetor.template;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.tabs.TabLayout;
import com.helper.notifs.wallpapers.NotifReceiverWallpapersCategory;
import com.helper.utils.Utils;
import com.helper.utils.WallaperCategoryNotifsController;
import com.landetor.ringtones.custom.views.native_and_house.listitems.NativeWallpaperListAd;
import com.landetor.wallpapers.models.WallapersCategoryModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifier gives the window a height of 800dp, so the lists lay out as many rows as the tests
 * count through getChildCount, which only sees rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class WallpapersTest {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; the L suffix keeps the product and
     * its multiples such as 5 * DAY in long arithmetic.
     */
    static final long DAY = 24L * 3600 * 1000;

    /**
     * Selects tab index 1 after the start and then idles for 1000 ms, so that the wallpaper lists
     * are in place before any test reads them.
     */
    static MainActivity OpenWallpapers() {
        MainActivity a = AppRun.StartAndContinue();
        a.onBackPressed(); // closes the entry interstitial
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        AppRun.Idle(1000);
        return a;
    }

    /**
     * Returns the first visible child of the wrapper, cast to RecyclerView, or null when no child
     * is visible; callers use the result directly, so a hidden wrapper ends the test with an
     * exception rather than an assertion message.
     */
    static RecyclerView Shown(MainActivity a) {
        ViewGroup w = a.findViewById(R.id.wallpapers_lists_wrapper);
        for (int i = 0; i < w.getChildCount(); i++)
            if (w.getChildAt(i).getVisibility() == View.VISIBLE)
                return (RecyclerView) w.getChildAt(i);
        return null;
    }

    /**
     * Reads from the wrapper's parent rather than from the wrapper itself, so texts in views next
     * to the lists are collected as well as the row texts.
     */
    static List<String> Texts(MainActivity a) {
        return AppRun.ShownTexts((View) a.findViewById(R.id.wallpapers_lists_wrapper).getParent());
    }

    /**
     * Searches only the rows the visible list has laid out and returns the first whose name equals
     * the given text exactly; a row that is scrolled off screen is reported as "no row".
     */
    static View Row(MainActivity a, String name) {
        RecyclerView list = Shown(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.wallpapers_item_name);
            if (t != null && t.getText().toString().equals(name))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    static String Title(MainActivity a) {
        return ((TextView) a.findViewById(R.id.wallpapers_header_title)).getText().toString();
    }

    static void Tap(View v) {
        v.performClick();
        AppRun.Idle(500);
    }

    /**
     * Polls up to 300 times, idling 50 ms before each call, and returns the first result that is
     * neither null nor Boolean.FALSE, so a Boolean condition waits for true and any other type
     * waits for a non-null value. The 10 ms real sleep lets background threads, such as the JSON
     * download, make progress; if no result comes, it throws "timed out".
     */
    static <T> T WaitFor(Callable<T> c) throws Exception {
        for (int i = 0; i < 300; i++) {
            AppRun.Idle(50);
            T v = c.call();
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Keeps only the alarms whose PendingIntent was saved with an intent aimed at the given
     * receiver class, compared by its fully qualified class name.
     */
    static List<ShadowAlarmManager.ScheduledAlarm> Alarms(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms())
            if (shadowOf(s.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                found.add(s);
        return found;
    }

    static Intent Saved(ShadowAlarmManager.ScheduledAlarm s) {
        return shadowOf(s.operation).getSavedIntent();
    }

    static List<Notification> Notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Drains the activity's queue of started intents and returns the first with the wanted action,
     * retrying through WaitFor until one arrives; intents with other actions are consumed and
     * cannot be read again afterwards.
     */
    static Intent Started(MainActivity a, String action) throws Exception {
        return WaitFor(() -> {
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
                if (action.equals(i.getAction()))
                    return i;
            return null;
        });
    }

    /** Popular from the bundled JSON; explore shows a time-locked category whose alarm unlocks it, notifies and refreshes the list; the category opens. */
    @Test
    public void popularExploreTimeLockedCategoryUnlockedByItsAlarm() throws Exception {
        MainActivity a = OpenWallpapers();
        assertEquals(4, Shown(a).getChildCount()); // the three popular wallpapers and the native row
        Tap(a.findViewById(R.id.wallpapers_footer_explore));
        List<String> t = Texts(a);
        assertTrue(t.toString(), t.contains("Nature") && t.contains("Ocean") && t.contains("Night"));
        // Either text is accepted: a moment after first use the remaining time is just under two
        // days, so it can print as 1d 23h instead of 2d 0h.
        assertTrue(t.toString(), t.stream().anyMatch(s -> s.matches("Unlocks in (1d 23h|2d 0h)")));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = Alarms(NotifReceiverWallpapersCategory.class);
        assertEquals(1, alarms.size());
        // The single unlock alarm belongs to category id 3, the same key that the lock test reads
        // as the Night category.
        assertEquals(3, Saved(alarms.get(0)).getIntExtra("wallpaper_cat_id", 0));
        // The alarm is due two days from now, within a one-minute margin that absorbs the time the
        // test takes to run.
        assertEquals(2 * DAY, alarms.get(0).triggerAtTime - System.currentTimeMillis(), 60000);
        Tap(Row(a, "Night")); // locked: stays on explore
        assertTrue(Texts(a).contains("Ocean"));

        // Sending the PendingIntent delivers the receiver's saved intent just as the alarm would;
        // the refreshed explore list then has no "Unlocks in" label left.
        alarms.get(0).operation.send();
        AppRun.Idle(500);
        assertFalse(Texts(a).toString(), Texts(a).stream().anyMatch(s -> s.startsWith("Unlocks in")));
        assertEquals(1, Notifications().size());
        assertEquals("New wallpapers in Night are unlocked", Notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The notice's click intent is started from the application context, so the started
        // activity is read from the application's shadow rather than from the activity's.
        Notifications().get(0).contentIntent.send();
        AppRun.Idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Tap(Row(a, "Night"));
        assertEquals("Night", Title(a));
        // The unlocked Night category opens with two items in its adapter.
        assertEquals(2, Shown(a).getAdapter().getItemCount());
    }

    /** The popular wallpapers' list native takes an ad that has no images, as video-only ads come, too. */
    @Test
    public void wallpaperListNativeTakesAdWithoutImages() throws Exception {
        // Finds the native ad view inside the visible popular list.
        NativeWallpaperListAd ad = AppRun.Find(Shown(OpenWallpapers()), NativeWallpaperListAd.class);
        ad.LoadNativeAd("video-only");
        // The stubbed AdLoader keeps the listener passed to forNativeAd in the private field
        // nativeAdLoadedListener, so reflection can reach it and call it directly with a custom
        // ad.
        Field loader = NativeWallpaperListAd.class.getDeclaredField("adLoader");
        Field listener = AdLoader.class.getDeclaredField("nativeAdLoadedListener");
        loader.setAccessible(true);
        listener.setAccessible(true);
        ((NativeAd.OnNativeAdLoadedListener) listener.get(loader.get(ad))).onNativeAdLoaded(new NativeAd() {
            @Override
            public List<Image> getImages() {
                return new ArrayList<>();
            }
        });
        assertTrue(ad.isNativeAdLoaded());
    }

    /** GetWallpapersJsonsTask stores the JSON served at -Dwallpapers.url; the lists and unlock alarms follow it; each unlock notice's click carries its own day. */
    @Test
    public void wallpapersJsonTaskStoresServedJson() throws Exception {
        // Two categories, locked for 3 and 5 days, and one popular wallpaper in category 8; none
        // of their names appear in the bundled data checked in the first test.
        String json = "{\"categories\":[{\"category_id\":8,\"category_name\":{\"en\":\"Served\"},\"locked_for_days\":3,\"category_icon\":\"file:///android_asset/wallpapers/c1.png\"},"
                + "{\"category_id\":9,\"category_name\":{\"en\":\"Later\"},\"locked_for_days\":5,\"category_icon\":\"file:///android_asset/wallpapers/c2.png\"}],"
                + "\"wallpapers\":[{\"wallpaper_id\":80,\"name\":\"Served Pic\",\"category_id\":8,\"thumb\":\"file:///android_asset/wallpapers/w1.png\",\"high_res\":\"file:///android_asset/wallpapers/w1.png\",\"popular\":true}]}";
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/w.json", ex -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The content length is sent as the byte count of the UTF-8 body, not the string
            // length.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The property is set after the server has started and before the app is opened, so the
        // first fetch already sees it.
        System.setProperty("wallpapers.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/w.json");
        try {
            MainActivity a = OpenWallpapers();
            // Waits until the downloaded JSON has been stored in shared preferences under the
            // wallpapers key.
            WaitFor(() -> AppClass.getSharedPreferences().getString(Utils.WALLPAPERS_JSON_PREFS_KEY, null));
            AppRun.Idle(100);
            Tap(a.findViewById(R.id.wallpapers_footer_explore));
            List<String> t = Texts(a);
            assertTrue(t.toString(), t.contains("Served") && t.contains("Later") && !t.contains("Nature"));
            Tap(a.findViewById(R.id.wallpapers_footer_popular));
            // Only the one wallpaper flagged popular remains in the popular list.
            assertEquals(1, Shown(a).getAdapter().getItemCount());
            // Category 9 must have an alarm due 5 days from now, within one minute, which matches
            // its locked_for_days.
            assertTrue(Alarms(NotifReceiverWallpapersCategory.class).stream()
                    .anyMatch(s -> Saved(s).getIntExtra("wallpaper_cat_id", 0) == 9 && Math.abs(s.triggerAtTime - System.currentTimeMillis() - 5 * DAY) < 60000));
            // Fires every unlock alarm at once, so both served categories post their notices.
            for (ShadowAlarmManager.ScheduledAlarm s : Alarms(NotifReceiverWallpapersCategory.class))
                s.operation.send();
            AppRun.Idle(100);
            // The click intent of the notice for category 8 carries the day number 3, which equals
            // that category's locked_for_days.
            assertEquals(3, shadowOf(ScheduledNotifsTest.Posted(8).contentIntent).getSavedIntent().getIntExtra("notif_wallpaper_day_num", 0));
            ScheduledNotifsTest.Posted(8).contentIntent.send();
            ScheduledNotifsTest.Posted(9).contentIntent.send();
        } finally {
            System.clearProperty("wallpapers.url");
            server.stop(0);
        }
    }

    /** Set as wallpaper, save, share, author and licence links from the preview. */
    @Test
    public void previewActionsSetSaveShareAndLinks() throws Exception {
        MainActivity a = OpenWallpapers();
        // The first row of the popular list opens the preview of "Green Field".
        Tap(Shown(a).getChildAt(0));
        assertEquals("Green Field", Title(a));
        Tap(a.findViewById(R.id.wallpapers_author));
        // Each Started call consumes the matching intent, so the author and licence links are
        // checked one after the other.
        assertEquals("https://example.org/authors/example", Started(a, Intent.ACTION_VIEW).getDataString());
        Tap(a.findViewById(R.id.wallpapers_licence));
        assertEquals("https://example.org/licence/cc0", Started(a, Intent.ACTION_VIEW).getDataString());

        Tap(a.findViewById(R.id.wallpapers_share));
        Uri shared = Started(a, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.freemusic.topringtones.fileProvider", shared.getAuthority());
        Tap(a.findViewById(R.id.wallpapers_set_as));
        Intent attach = Started(a, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("com.freemusic.topringtones.fileProvider", attach.getData().getAuthority());
        // The image shared through the chooser is written into temp_image_folder under the app's
        // files directory, with the Uri's last path segment as its file name, and must not be
        // empty.
        File image = new File(a.getFilesDir(), "temp_image_folder/" + attach.getData().getLastPathSegment());
        assertTrue(image.length() > 0);

        ContentValues[] inserted = new ContentValues[1]; // the host's MediaStore (Robolectric's fake refuses the DATA column)
        // Registered for the "media" authority, this provider records the values inserted by the
        // save action and answers with the given Uri plus the id 1.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { inserted[0] = v; return Uri.withAppendedPath(u, "1"); }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        assertTrue(a.getApplicationInfo().hasRequestedLegacyExternalStorage()); // the DCIM path on Android 10
        Tap(a.findViewById(R.id.wallpapers_save));
        assertEquals("Image saved to gallery", WaitFor(() -> ShadowToast.getTextOfLatestToast()));
        // The DATA column of the inserted row must name a file that was written and is not empty.
        assertTrue(new File(inserted[0].getAsString(MediaStore.Images.Media.DATA)).length() > 0);
    }

    /** A wallpaper favourited from its preview appears in the wallpaper favourites. */
    @Test
    public void favouriteFromPreviewShowsInFavourites() {
        MainActivity a = OpenWallpapers();
        // The second row of the popular list is "Deep Blue".
        Tap(Shown(a).getChildAt(1));
        assertEquals("Deep Blue", Title(a));
        TextView fav = a.findViewById(R.id.wallpapers_fav);
        Tap(fav);
        // After the tap, the button label switches to the removal text, which shows that the
        // wallpaper is now a favourite.
        assertEquals("Remove from favorites", fav.getText().toString());
        Tap(a.findViewById(R.id.wallpapers_footer_favorites));
        assertEquals("Favorites", Title(a));
        assertEquals(1, Shown(a).getChildCount());
        Tap(Shown(a).getChildAt(0));
        assertEquals("Deep Blue", Title(a));
        // Tapping the same button again removes the favourite; going back to the favourites list
        // then finds its adapter empty.
        Tap(fav);
        a.onBackPressed();
        AppRun.Idle(500);
        assertEquals(0, Shown(a).getAdapter().getItemCount());
    }

    /** Search a wallpaper by name on the wallpapers page; the result opens its preview. */
    @Test
    public void searchWallpaperByNameOpensPreview() {
        MainActivity a = OpenWallpapers();
        Tap(a.findViewById(R.id.wallpapers_header_search));
        ((EditText) a.findViewById(R.id.search_edit)).setText("lago");
        AppRun.Idle(500);
        List<String> found = new ArrayList<>();
        View hit = null;
        // Scans the whole window for shown text1 views, which hold the search results; hit keeps
        // the last one found, which is the only one when the assertion passes.
        for (TextView t : TextsById(a.getWindow().getDecorView(), android.R.id.text1, new ArrayList<>())) {
            found.add(t.getText().toString());
            hit = t;
        }
        assertEquals(Arrays.asList("Lagoon"), found);
        Tap(hit);
        assertEquals("Lagoon", Title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.wallpapers_preview).getVisibility());
        // After a result is chosen, the preview is visible and the search header is no longer
        // shown.
        assertFalse(a.findViewById(R.id.search_header_view).isShown());
    }

    /** Rules: the lock counts from the first use; SetCategoryUnlocked; a new controller cancels the previous one's alarms; passed time unlocks. */
    @Test
    public void lockArithmeticAndUnlockAlarmsController() {
        Context c = RuntimeEnvironment.getApplication();
        // Clears the cached category map, so the next read rebuilds it and records the first-use
        // time.
        Utils.AnulateWallapersCategoriesFinalHasMap();
        WallapersCategoryModel night = Utils.ReturnFinalHashMapWallapersCategories(c).get(3);
        // Category 1 is unlocked from the start, while category 3 still has two days to go, within
        // one second.
        assertTrue(Utils.ReturnFinalHashMapWallapersCategories(c).get(1).isCategoryUnlocked());
        assertEquals(2 * DAY, night.ReturnRemainingTimeUntilUnlock(), 1000);
        assertEquals(System.currentTimeMillis(), AppClass.getSharedPreferences().getLong("WALLPAPERS_FIRST_USE_TIME", 0), 1000);
        // Moving the first use back 5 hours shortens the wait to 2 days − 5 h = 172,800,000 −
        // 18,000,000 = 154,800,000 ms, which shows that the lock counts from the first use.
        AppClass.getSharedPreferences().edit().putLong("WALLPAPERS_FIRST_USE_TIME", System.currentTimeMillis() - 5 * 3600000).apply();
        assertEquals(2 * DAY - 5 * 3600000, night.ReturnRemainingTimeUntilUnlock(), 1000);

        new WallaperCategoryNotifsController(c).SetAlarmsForCategoriesThatNeedToBeUnlocked(c);
        assertEquals(1, Alarms(NotifReceiverWallpapersCategory.class).size());
        // Constructing a controller without scheduling anything is enough to cancel the alarm set
        // by the previous one.
        new WallaperCategoryNotifsController(c);
        assertEquals(0, Alarms(NotifReceiverWallpapersCategory.class).size());
        assertFalse(night.isCategoryUnlocked());

        // With the first use two full days back, the remaining time reaches zero, so no alarm is
        // scheduled and the category reports itself unlocked.
        AppClass.getSharedPreferences().edit().putLong("WALLPAPERS_FIRST_USE_TIME", System.currentTimeMillis() - 2 * DAY).apply();
        new WallaperCategoryNotifsController(c).SetAlarmsForCategoriesThatNeedToBeUnlocked(c);
        assertEquals(0, Alarms(NotifReceiverWallpapersCategory.class).size());
        assertTrue(night.isCategoryUnlocked());
        // The rebuilt map still reports category 3 as unlocked, so that state does not depend on
        // the old cached instance.
        Utils.AnulateWallapersCategoriesFinalHasMap();
        assertTrue(Utils.ReturnFinalHashMapWallapersCategories(c).get(3).isCategoryUnlocked());
    }

    /**
     * Walks the tree depth first and collects shown views with the given id, each cast to
     * TextView; hidden groups are still visited, but their children fail isShown. It returns the
     * list it was given, so callers can pass a new list and use the result directly.
     */
    static List<TextView> TextsById(View v, int id, List<TextView> out) {
        if (v.isShown() && v.getId() == id)
            out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                TextsById(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }
}

/*
 * Robolectric tests for the ringtone categories on the explore tab. They cover listing with
 * states, storing a categories JSON served during loading, downloads through DownloadManager with
 * progress, failure, cancel and install, offline and low-storage refusals, opening, waiting and
 * asking to download, deletion, notifications while paused, and the home-screen widget.
 * Robolectric's DownloadManager does no transfer, so the test plays that part. Complete sets a
 * request's status and local zip and then broadcasts ACTION_DOWNLOAD_COMPLETE, as the system
 * would. Row and State find a category row by its visible name and read its state label. Dmid
 * reads the download id the app assigned to a category, which is -1 when it has none.
 */
package com.landetor.template;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.helper.json.ringtones_parsers.ringtones.RingtonesJsonParser;
import com.helper.utils.Utils;
import com.helper.widget.RingtonesWidgetProvider;
import com.helper.widget.WidgetSoundPlayReceiver;
import com.landetor.ringtones.custom.views.withrecycler.ExploreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h800dp qualifier gives a tall screen, so every bundled category row is laid out and findable
 * by its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CategoryDownloadTest {
    /**
     * Package links of two bundled categories. The app keys its download state, local folder and
     * database category id on these strings.
     */
    static final String CALM = "https://archive.org/download/placeholder_ringtones_calm/calm_tones.zip";
    static final String BELL = "https://archive.org/download/placeholder_ringtones_bells/bell_tones.zip";

    /** The explore tab lists the bundled categories with their download states. */
    @Test
    public void exploreListsBundledCategoriesWithStates() {
        // Classic is bundled as downloaded ("Open"), Calm needs a download, and Electro is locked
        // ("Unlock").
        View ex = Explore(AppRun.Start());
        assertTrue(AppRun.ShownTexts(ex).containsAll(Arrays.asList("Classic Tones", "Calm Tones", "Electro Tones", "Bell Tones")));
        assertEquals("Open", State(ex, "Classic Tones"));
        assertEquals("Download", State(ex, "Calm Tones"));
        assertEquals("Unlock", State(ex, "Electro Tones"));
    }

    /** A categories JSON that arrives a second after the start, within the loading time, is stored and listed at the next start. */
    @Test
    public void categoriesServedDuringLoadingAreListedAtNextStart() throws Exception {
        // The served JSON is the bundled one with "Bell Tones" renamed. Seeing "Served Tones"
        // later proves the listing came from the stored server copy.
        String json = Utils.loadJSONFromAsset(App(), "categories_default_json/categories.json").replace("Bell Tones", "Served Tones");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler waits one second before answering, so the response lands while the loader is
        // still showing.
        server.createContext("/", ex -> {
            try { Thread.sleep(1000); } catch (InterruptedException e) { }
            byte[] body = json.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        // The app's https requests are served by this machine (set once for the test JVM).
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
            }
        });
        try {
            // A new activity starts the category fetch. The loop runs due looper work and polls
            // real time for up to 10 s, until the JSON is stored under its preferences key.
            Robolectric.buildActivity(MainActivity.class).setup();
            long end = System.currentTimeMillis() + 10000;
            while (!AppClass.getSharedPreferences().contains("KEY_SHARED_PREFS_CATEGORIES_JSON_VER2") && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(); // runs what is due now; the loader's clock stands still
                Thread.sleep(50);
            }
            assertEquals(json.trim(), AppClass.getSharedPreferences().getString("KEY_SHARED_PREFS_CATEGORIES_JSON_VER2", "").trim());
            // Start builds a new activity, which reads the stored JSON, so the renamed category
            // must now be listed.
            assertTrue(AppRun.ShownTexts(Explore(AppRun.Start())).contains("Served Tones"));
        } finally {
            server.stop(0);
        }
    }

    /** Tap starts the download, progress shows, the completed zip lands in the database and the row opens. */
    @Test
    public void downloadShowsProgressAndInstallsCategory() throws Exception {
        MainActivity a = AppRun.Start();
        View ex = Explore(a);
        // The tap enqueues a DownloadManager request whose URI must be the category link.
        Row(ex, "Calm Tones").performClick();
        long id = Dmid(CALM);
        ShadowDownloadManager.ShadowRequest r = Req(id);
        assertEquals(CALM, r.getUri().toString());
        // A running request with 40 of 100 bytes is 40%. The 600 ms idle lets the app's progress
        // polling read it and show it.
        r.setStatus(DownloadManager.STATUS_RUNNING);
        r.setTotalSize(100);
        r.setBytesSoFar(40);
        AppRun.Idle(600);
        assertEquals("40%", State(ex, "Calm Tones"));
        // The zip holds a ringtones.json naming one file, plus that file. Installing it adds "Sea
        // Breeze" to the database and unpacks s.ogg into the category folder.
        Complete(id, DownloadManager.STATUS_SUCCESSFUL, Zip("ringtones.json", "{\"ringtones\":[{\"name\":{\"en\":\"Sea Breeze\"},\"file\":\"s.ogg\"}]}", "s.ogg", "x"));
        assertEquals("Open", State(ex, "Calm Tones"));
        assertEquals(View.VISIBLE, Row(ex, "Calm Tones").findViewById(R.id.category_delete).getVisibility());
        // Ringtones are stored under the link's hashCode as the category id, so the lookup uses
        // CALM.hashCode().
        assertTrue(AppClass.getRigtonesDatabase().GetRingtonesFromCategory(CALM.hashCode()).stream().anyMatch(t -> t.getRingtoneName("en").equals("Sea Breeze")));
        assertTrue(new File(Utils.ReturnCategoryLocalFolderPath(App(), CALM), "s.ogg").exists());
        // After a successful install the category's assigned download id is cleared back to -1.
        assertEquals(-1, Dmid(CALM));
    }

    /** A failed download shows the failure dialog and frees the row for a retry; a second tap cancels a running download; one cancelled outside the app frees its row too. */
    @Test
    public void failedDownloadShowsDialogAndSecondTapCancels() throws Exception {
        MainActivity a = AppRun.Start();
        View ex = Explore(a);
        Row(ex, "Bell Tones").performClick();
        // A failed status must show the failure dialog. After an idle, the row returns to
        // "Download" so it can be retried.
        Complete(Dmid(BELL), DownloadManager.STATUS_FAILED, null);
        assertNotNull(Dialog(a, "DOWNLOAD_FAILED_DIALOG_TAG"));
        AppRun.Idle(600);
        assertEquals("Download", State(ex, "Bell Tones"));
        Row(ex, "Calm Tones").performClick();
        AppRun.Idle(100);
        long id = Dmid(CALM);
        assertEquals("0%", State(ex, "Calm Tones"));
        // A second tap on a running download removes its request from DownloadManager and clears
        // the assigned id.
        Row(ex, "Calm Tones").performClick();
        AppRun.Idle(100);
        assertNull(shadowOf(Dm()).getRequest(id));
        assertEquals(-1, Dmid(CALM));
        assertEquals("Download", State(ex, "Calm Tones"));
        Row(ex, "Calm Tones").performClick();
        AppRun.Idle(100);
        // Removing the request directly, with no tap in the app, must also free the row once the
        // app's polling sees it is gone.
        Dm().remove(Dmid(CALM)); // cancelled from the system notification
        AppRun.Idle(600);
        assertEquals(-1, Dmid(CALM));
        assertEquals("Download", State(ex, "Calm Tones"));
    }

    /** Offline gives the no-internet dialog, under 50 MB free the not-enough-storage dialog; nothing is enqueued. */
    @Test
    public void offlineAndLowStorageStopTheDownload() {
        MainActivity a = AppRun.Start();
        View ex = Explore(a);
        // Unwraps the activity down to its base ContextImpl, the object whose mFilesDir
        // getFilesDir reads.
        Context base = a;
        while (base instanceof ContextWrapper) base = ((ContextWrapper) base).getBaseContext();
        ReflectionHelpers.setField(base, "mFilesDir", new File(a.getFilesDir().getPath()) {
            @Override
            public long getUsableSpace() {
                // 49 << 20 is 51,380,224 bytes (49 MiB), which is below the 50 MB the app needs
                // free.
                return 49L << 20;
            }
        });
        Row(ex, "Calm Tones").performClick();
        AppRun.Idle(100);
        assertNotNull(Dialog(a, "NOT_ENOUGH_STORAGE_DIALOG_TAG"));
        // With no active network the next tap must show the no-internet dialog. Neither refusal
        // may enqueue any request.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Row(ex, "Bell Tones").performClick();
        AppRun.Idle(100);
        assertNotNull(Dialog(a, "NO_INTERNET_DIALOG_TAG"));
        assertEquals(0, shadowOf(Dm()).getRequestCount());
        assertEquals("Download", State(ex, "Calm Tones"));
    }

    /** A downloaded category opens with its ringtones; an installing one asks to wait, a missing one to download. */
    @Test
    public void openCategoryOrAskToWaitOrDownload() {
        MainActivity a = AppRun.Start();
        View ex = Explore(a);
        Row(ex, "Classic Tones").performClick();
        AppRun.Idle(300);
        assertTrue(AppRun.ShownTexts(a.getWindow().getDecorView()).containsAll(Arrays.asList("Soft Chime", "Clear Tone", "High Beep")));
        // Setting both the downloading and the unzipping flags for BELL puts the category in the
        // installing state. Re-opening explore redraws the row as "Installing…".
        AppClass.getSharedPreferences().edit().putBoolean(Utils.GenerateDownloadKeyFromLink(BELL), true)
                .putBoolean(Utils.GenerateUnzipingStateKeyFromLink(BELL), true).apply();
        ex = Explore(a);
        assertEquals("Installing…", State(ex, "Bell Tones"));
        Row(ex, "Bell Tones").performClick();
        AppRun.Idle(600);
        Fragment wait = Dialog(a, "WAIT_DOWNLOAD_DIALOG_TAG");
        wait.requireView().findViewById(R.id.dialog_positive).performClick();
        AppRun.Idle(300);
        // Stores a search list with one ringtone from the not-downloaded CALM package and has the
        // parser load it, so a search for "zephyr" finds it.
        AppClass.getSharedPreferences().edit().putString("SEARCH_RINGTONE_LIST_PREFS_KEY_VER2",
                "{\"ringtones\":[{\"name\":{\"en\":\"Zephyr Calm\"},\"package_link\":\"" + CALM + "\",\"file\":\"z.ogg\"}]}").apply();
        RingtonesJsonParser.GetSearchRingtonesFromJson(App());
        a.findViewById(R.id.ringtones_header_search).performClick();
        ((EditText) a.findViewById(R.id.search_edit)).setText("zephyr");
        AppRun.Idle(300);
        AppRun.Text(a.getWindow().getDecorView(), "Zephyr Calm").performClick();
        AppRun.Idle(600);
        // Clears the parsed search list after the tap, so later tests do not see this entry in the
        // static list.
        RingtonesJsonParser.searchRingtonesList = new ArrayList<>();
        // Confirming the download dialog for a search hit must enqueue the download of that hit's
        // package.
        Dialog(a, "DOWNLOAD_DIALOG_TAG").requireView().findViewById(R.id.dialog_positive).performClick();
        AppRun.Idle(300);
        assertEquals(CALM, Req(Dmid(CALM)).getUri().toString());
    }

    /** Delete asks once, then deletes directly; ringtones and files go, widgets are told. */
    @Test
    public void deleteCategoryConfirmsOnlyTheFirstTime() throws Exception {
        MainActivity a = AppRun.Start();
        View ex = Explore(a);
        Download(ex, "Calm Tones", CALM);
        File folder = new File(Utils.ReturnCategoryLocalFolderPath(App(), CALM));
        Row(ex, "Calm Tones").findViewById(R.id.category_delete).performClick();
        AppRun.Idle(100);
        // The first delete goes through the confirm dialog. Confirming clears the rows, empties
        // the folder and broadcasts a widget update.
        Dialog(a, "DELETE_DIALOG_TAG").requireView().findViewById(R.id.dialog_positive).performClick();
        AppRun.Idle(100);
        assertEquals("Download", State(ex, "Calm Tones"));
        assertTrue(AppClass.getRigtonesDatabase().GetRingtonesFromCategory(CALM.hashCode()).isEmpty());
        assertEquals(0, folder.list().length);
        assertTrue(shadowOf(App()).getBroadcastIntents().stream().anyMatch(i -> "android.appwidget.action.APPWIDGET_UPDATE".equals(i.getAction())));
        Download(ex, "Calm Tones", CALM);
        Row(ex, "Calm Tones").findViewById(R.id.category_delete).performClick();
        AppRun.Idle(100);
        // The second delete runs with no dialog, which shows the confirmation is asked only once.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("DELETE_DIALOG_TAG"));
        assertEquals("Download", State(ex, "Calm Tones"));
    }

    /** While the activity is paused the download results are posted as notifications. */
    @Test
    public void pausedActivityGetsDownloadStateNotifications() throws Exception {
        ActivityController<MainActivity> c = AppRun.Launch();
        c.get().findViewById(R.id.loader_continue).performClick();
        AppRun.Idle(1500);
        c.get().onBackPressed();
        View ex = Explore(c.get());
        Row(ex, "Calm Tones").performClick();
        Row(ex, "Bell Tones").performClick();
        // Pausing before the completions means both results must be posted as notifications, one
        // for success and one for failure.
        c.pause();
        Complete(Dmid(CALM), DownloadManager.STATUS_SUCCESSFUL, Zip("ringtones.json", "{\"ringtones\":[{\"name\":{\"en\":\"A\"},\"file\":\"a.ogg\"}]}", "a.ogg", "x"));
        Complete(Dmid(BELL), DownloadManager.STATUS_FAILED, null);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) App().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(texts.toString(), texts.contains("Calm Tones is downloaded and ready to use"));
        assertTrue(texts.toString(), texts.contains("Download of Bell Tones failed. Please try again."));
    }

    /** A sound the widget plays is stopped when the app comes to the front. */
    @Test
    public void widgetSoundStopsOnResume() throws Exception {
        ActivityController<MainActivity> c = AppRun.Launch();
        c.pause();
        // Media of 5000 ms length lets the widget's player reach STARTED. The create listener
        // keeps the shadow of the player the receiver makes.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        File f = File.createTempFile("widget", ".ogg");
        App().sendBroadcast(new Intent(App(), WidgetSoundPlayReceiver.class).putExtra("ringtone_path", f.getPath()));
        AppRun.Idle(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // Resuming the activity must release the widget's player, leaving it in END.
        c.resume();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    /** A placed widget lists the favourites (the bundled ringtones while there are none); a row plays and stops its sound; a deleted category's favourite leaves it. */
    @Test
    public void widgetListsFavouritesPlaysThemAndFollowsDelete() throws Exception {
        MainActivity a = AppRun.Start();
        View ex = Explore(a);
        Download(ex, "Calm Tones", CALM);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(a));
        int id = widgets.createWidget(RingtonesWidgetProvider.class, R.layout.widget_ringtones);
        List<String> bundled = Arrays.asList("Soft Chime", "Clear Tone", "High Beep");
        // With no favourites, the widget lists the three bundled ringtones.
        assertEquals(bundled, WidgetRows(widgets.getViewFor(id)));
        Row(ex, "Calm Tones").performClick();
        AppRun.Idle(300);
        // Making the downloaded "T" a favourite replaces the bundled rows with just that one.
        RingtoneListsTest.Tap(a, "T", R.id.ringtone_fav);
        assertEquals(Arrays.asList("T"), WidgetRows(widgets.getViewFor(id)));

        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        ((ViewGroup) widgets.getViewFor(id)).getChildAt(0).performClick();
        AppRun.Idle(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(new File(Utils.ReturnCategoryLocalFolderPath(App(), CALM), "t.ogg").getPath()), player[0].getDataSource());
        ((ViewGroup) widgets.getViewFor(id)).getChildAt(0).performClick();
        AppRun.Idle(100);
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());

        Row(Explore(a), "Calm Tones").findViewById(R.id.category_delete).performClick();
        AppRun.Idle(100);
        Dialog(a, "DELETE_DIALOG_TAG").requireView().findViewById(R.id.dialog_positive).performClick();
        AppRun.Idle(100);
        // Deleting the category drops its favourite, so the widget falls back to the bundled rows.
        assertEquals(bundled, WidgetRows(widgets.getViewFor(id)));
    }

    /**
     * Returns the texts of the widget's visible child rows, in order. Each child is expected to be
     * a TextView.
     */
    static List<String> WidgetRows(View widget) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) widget).getChildCount(); i++)
            if (((ViewGroup) widget).getChildAt(i).getVisibility() == View.VISIBLE)
                rows.add(((TextView) ((ViewGroup) widget).getChildAt(i)).getText().toString());
        return rows;
    }

    /**
     * Taps the ringtones footer's explore button and returns the shown ExploreView, or null if
     * none is shown.
     */
    static View Explore(MainActivity a) {
        a.findViewById(R.id.ringtones_footer_explore).performClick();
        AppRun.Idle(500);
        return AppRun.Find(a.getWindow().getDecorView(), ExploreView.class);
    }

    /**
     * Taps a row and completes its download with a one-ringtone zip ("T", t.ogg). The row must
     * then read "Open".
     */
    static void Download(View ex, String name, String url) throws Exception {
        Row(ex, name).performClick();
        Complete(Dmid(url), DownloadManager.STATUS_SUCCESSFUL, Zip("ringtones.json", "{\"ringtones\":[{\"name\":{\"en\":\"T\"},\"file\":\"t.ogg\"}]}", "t.ogg", "x"));
        assertEquals("Open", State(ex, name));
    }

    static Application App() {
        return RuntimeEnvironment.getApplication();
    }

    static DownloadManager Dm() {
        return (DownloadManager) App().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    static ShadowDownloadManager.ShadowRequest Req(long id) {
        return Shadow.extract(shadowOf(Dm()).getRequest(id));
    }

    /**
     * Reads the download id the app stored on the category model for this link.
     */
    static long Dmid(String url) {
        return Utils.ReturnCategoryModelFromUrl(App(), url).getAssignedDMID();
    }

    /** The host's part: the download ends with the status (and local file), DownloadManager broadcasts its completion. */
    static void Complete(long id, int status, File local) {
        // The zip's file URI becomes the request's destination, which is where the app reads the
        // finished download from. A failed download has no zip, so a dummy path is used.
        DownloadManager.Request request = shadowOf(Dm()).getRequest(id);
        request.setDestinationUri(Uri.fromFile(local != null ? local : new File("none")));
        Req(id).setStatus(status);
        // Makes AsyncTasks run inline, so the completion handling and unzipping finish inside the
        // following idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        App().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.Idle(200);
    }

    /**
     * Arguments come in name and content pairs, so the count must be even. Each pair becomes one
     * UTF-8 zip entry in a new temp file.
     */
    static File Zip(String... nameAndContent) throws Exception {
        File f = File.createTempFile("pkg", ".zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < nameAndContent.length; i += 2) {
                z.putNextEntry(new ZipEntry(nameAndContent[i]));
                z.write(nameAndContent[i + 1].getBytes("UTF-8"));
            }
        }
        return f;
    }

    /**
     * Fails the test if no fragment with this tag is attached.
     */
    static Fragment Dialog(MainActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, f);
        return f;
    }

    static View Row(View ex, String name) {
        View n = AppRun.Text(ex, name);
        assertNotNull("no row " + name, n);
        // The row is the grandparent of its name text. Callers use it to click the row or to find
        // views inside it.
        return (View) n.getParent().getParent();
    }

    /**
     * Reads the row's state label, such as "Open", "Download", "Unlock", "Installing…" or a
     * percentage.
     */
    static String State(View ex, String name) {
        return ((TextView) Row(ex, name).findViewById(R.id.category_state)).getText().toString();
    }
}

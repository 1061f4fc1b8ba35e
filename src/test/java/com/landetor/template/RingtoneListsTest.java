/*
 * Robolectric tests that drive the main activity's ringtone lists through its views. They cover
 * the popular list with its ad row, the remote-config promo, favourites, preview playback, the
 * licence dialog and search. The static helpers walk the decor view: Frag picks the ringtones
 * fragment, Row climbs from a shown name text to its list row, Tap clicks a button inside that row
 * and idles, and Texts gathers the shown strings. Reset runs after every test and puts back the
 * static state the tests change, so one test's search list, config file or database handle does
 * not reach the next.
 */
package com.landetor.template;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.helper.json.ringtones_parsers.ringtones.RingtonesJsonParser;
import com.landetor.ringtones.custom.views.dialogs.DialogPremiumCategory;
import com.landetor.ringtones.custom.views.dialogs.DialogRingtoneLicence;
import com.landetor.template.fragments.RingtonesFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListsTest {

    /**
     * Returns the first RingtonesFragment the support manager holds, or null when none is
     * attached; callers dereference the result directly.
     */
    static RingtonesFragment Frag(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof RingtonesFragment) return (RingtonesFragment) f;
        return null;
    }

    /** The shown list row whose ringtone name is the given one, or null. */
    static View Row(View root, String name) {
        // Hidden subtrees are pruned at once, so a name text under a hidden row or page is never
        // matched even when its text agrees.
        if (!root.isShown()) return null;
        // A match needs both the name view id and the exact text; the cast assumes any view with
        // that id is a TextView.
        if (root.getId() == R.id.ringtone_name && name.equals(((TextView) root).getText().toString())) {
            // Climbs parents until the next parent is a RecyclerView, so the result is the whole
            // item view of the row, not the text inside it; this assumes such a list is an
            // ancestor.
            View v = root;
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        // Children are searched depth-first in order, and the first shown match wins, so with two
        // shown rows of the same name the earlier child is returned.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View r = Row(((ViewGroup) root).getChildAt(i), name);
                if (r != null) return r;
            }
        return null;
    }

    static View Tap(MainActivity a, String name, int button) {
        // The row is looked up fresh on each call, because a list may rebind its rows between
        // taps.
        View row = Row(a.getWindow().getDecorView(), name);
        assertNotNull(name + " row not shown", row);
        row.findViewById(button).performClick();
        // Idling 100 ms lets the click handler and any posted work run before the caller asserts;
        // the row is returned for further checks.
        AppRun.Idle(100);
        return row;
    }

    static List<String> Texts(MainActivity a) {
        return AppRun.ShownTexts(a.getWindow().getDecorView());
    }

    @After
    public void Reset() throws Exception {
        // The parser's search list is a static field, so entries from one test would otherwise
        // leak into the next test's search.
        RingtonesJsonParser.searchRingtonesList = new ArrayList<>();
        // System properties are shared by the whole JVM, so the file property that the promo test
        // sets would outlive that test unless it is cleared here.
        System.clearProperty("remoteconfig.file");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        // ringtonesDatabase is a private static field, so reflection is the only way to reset it;
        // the handle is closed first and the field then set to null, since a static outlives each
        // test's application.
        java.lang.reflect.Field db = AppClass.class.getDeclaredField("ringtonesDatabase");
        db.setAccessible(true);
        AppClass.getRigtonesDatabase().close();
        db.set(null, null);
    }

    /** Bundled ringtones fill the popular list after Continue; a native ad row follows them. */
    @Test
    public void popularListShowsBundledRingtonesAndNativeAdRow() {
        MainActivity a = AppRun.Start();
        // The two bundled ringtone names must be on screen right after start.
        assertTrue(Texts(a).containsAll(List.of("Soft Chime", "Clear Tone")));
        RecyclerView list = Frag(a).getPopularRingtonesView();
        // Four adapter items are expected, with the ad at the last position, index 3.
        assertEquals(4, list.getAdapter().getItemCount());
        // Scrolling and idling lets the RecyclerView bind position 3;
        // findViewHolderForAdapterPosition returns null for an unbound position, so the next line
        // would fail without this.
        list.scrollToPosition(3);
        AppRun.Idle(500);
        View adRow = list.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(AppRun.ShownTexts(adRow).contains("Test ad"));
    }

    /** Remote config promo_unlock_active puts the promo view (locked premium category) atop the popular list. */
    @Test
    public void promoUnlockViewFollowsRemoteConfig() throws Exception {
        // Launch returns the controller rather than the activity, so the test can pause and resume
        // it later; Continue is clicked here by hand.
        ActivityController<MainActivity> c = AppRun.Launch();
        MainActivity a = c.get();
        a.findViewById(R.id.loader_continue).performClick();
        AppRun.Idle(1500);
        a.onBackPressed();
        AppRun.Idle(300);
        // With no remote-config file set, the promo text must be absent, which gives a baseline
        // before the flag is turned on.
        assertFalse(Texts(a).contains(a.getString(R.string.ringtones_promo_unlock)));
        // A one-key JSON file is written and the remoteconfig.file property pointed at it; Reset
        // clears the property afterwards.
        File f = File.createTempFile("rconfig", ".json");
        Files.writeString(f.toPath(), "{\"promo_unlock_active\": true}");
        System.setProperty("remoteconfig.file", f.getPath());
        // The pause and resume cycle is what the test uses to have the app take up the new config;
        // the promo must then sit at adapter position 0.
        c.pause().resume();
        AppRun.Idle(500);
        RecyclerView list = Frag(a).getPopularRingtonesView();
        list.scrollToPosition(0);
        AppRun.Idle(100);
        View promo = list.findViewHolderForAdapterPosition(0).itemView;
        List<String> texts = AppRun.ShownTexts(promo);
        assertTrue(texts.toString(), texts.containsAll(List.of("Electro Tones", a.getString(R.string.ringtones_promo_unlock))));
        // From the promo item view, first children are followed down to the view whose parent is a
        // ViewPager, that is the page itself, and the click goes to that page; each level on the
        // way must be a ViewGroup.
        View page = promo;
        while (!(page.getParent() instanceof androidx.viewpager.widget.ViewPager)) page = ((ViewGroup) page).getChildAt(0);
        page.performClick();
        AppRun.Idle(100);
        // The page click is expected to add the premium-category dialog under its tag.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(DialogPremiumCategory.PREMIUM_CATEGORY_DIALOG_TAG));
    }

    /** The row's star adds a ringtone to the Favorites list; the star there removes it. */
    @Test
    public void favouriteAddShowsInFavouritesAndRemoveHidesIt() {
        MainActivity a = AppRun.Start();
        // The star is tapped in the popular list, the list shown after start.
        Tap(a, "Soft Chime", R.id.ringtone_fav);
        a.findViewById(R.id.ringtones_footer_favorites).performClick();
        AppRun.Idle(200);
        // The Favorites footer must switch the fragment's mode, and the list must then hold only
        // the starred ringtone.
        assertEquals(RingtonesFragment.ACTIVE_MODE_ENUM.FAVORITES_MODE, Frag(a).getCurentlyActiveMode());
        assertTrue(Texts(a).contains("Soft Chime"));
        assertFalse(Texts(a).contains("Clear Tone"));
        // Tapping the star again, now in the Favorites list, must drop the row at once.
        Tap(a, "Soft Chime", R.id.ringtone_fav);
        assertFalse(Texts(a).contains("Soft Chime"));
    }

    /** Play starts the preview with its progress on the row; play again stops it; the end of the sound stops it too. */
    @Test
    public void previewPlayShowsProgressAndStops() {
        // ShadowMediaPlayer needs media info for every data source it may be given, so each
        // bundled raw sound is registered as 2000 ms long with a preparation delay of 0.
        for (int id : new int[]{R.raw.default_ringtone_1, R.raw.default_ringtone_2, R.raw.default_ringtone_3})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.freemusic.topringtones/" + id),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity a = AppRun.Start();
        View row = Tap(a, "Soft Chime", R.id.ringtone_play);
        // After 1000 ms of a 2000 ms sound, the progress should read about 50; the band from 40 to
        // 60 allows for the tap's own idle and for the bar's update step.
        AppRun.Idle(1000);
        assertTrue(MediaPlayerClass.globalniPlayer.isPlaying());
        ProgressBar p = row.findViewById(R.id.ringtone_progress);
        assertTrue(p.isShown());
        assertTrue("progress " + p.getProgress(), p.getProgress() >= 40 && p.getProgress() <= 60);
        // A second play tap must stop playback: the static globalniPlayer turns null, and the
        // row's bar is hidden when the row is looked up again.
        Tap(a, "Soft Chime", R.id.ringtone_play);
        assertNull(MediaPlayerClass.globalniPlayer);
        assertFalse(((ProgressBar) Row(a.getWindow().getDecorView(), "Soft Chime").findViewById(R.id.ringtone_progress)).isShown());
        // Clear Tone is played to its end: 2500 ms of idle is past its 2000 ms length, so the
        // player must be null and the bar hidden without any tap.
        row = Tap(a, "Clear Tone", R.id.ringtone_play);
        assertTrue(row.findViewById(R.id.ringtone_progress).isShown());
        AppRun.Idle(2500);
        assertNull(MediaPlayerClass.globalniPlayer);
        assertFalse(Row(a.getWindow().getDecorView(), "Clear Tone").findViewById(R.id.ringtone_progress).isShown());
    }

    /** The row's Licence button opens the licence dialog with the ringtone's author and licence. */
    @Test
    public void licenceDialogShowsAuthorAndLicence() {
        MainActivity a = AppRun.Start();
        Tap(a, "Soft Chime", R.id.ringtone_licence);
        // The dialog is found by its tag; the cast assumes it is a DialogFragment.
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DialogRingtoneLicence.RINGTONE_LICENCE_DIALOG_TAG);
        assertTrue(d.getDialog().isShowing());
        List<String> texts = AppRun.ShownTexts(d.requireView());
        // Author and licence are expected as one text, with a newline between the two lines.
        assertTrue(texts.toString(), texts.containsAll(List.of("Soft Chime", "Author: Example Author\nLicence: https://example.org/licence/cc0")));
    }

    /** Offline, the stored search list is searched too; searching a bundled ringtone's name lists it; tapping it opens its list (popular) and closes the search. */
    @Test
    public void searchFindsBundledRingtoneAndUsesIt() {
        // A search list is stored under the preferences key before start, holding one ringtone
        // that is not bundled: a name per language, a package link and a file.
        AppClass.getSharedPreferences().edit().putString("SEARCH_RINGTONE_LIST_PREFS_KEY_VER2",
                "{\"ringtones\":[{\"name\":{\"en\":\"Zephyr Calm\"},\"package_link\":\"u\",\"file\":\"z.ogg\"}]}").apply();
        MainActivity a = AppRun.Start();
        // The Explore footer is opened first, then the header search button shows the search
        // field.
        a.findViewById(R.id.ringtones_footer_explore).performClick();
        AppRun.Idle(200);
        a.findViewById(R.id.ringtones_header_search).performClick();
        ((TextView) a.findViewById(R.id.search_edit)).setText("zephyr");
        AppRun.Idle(200);
        assertNotNull(AppRun.Text(a.getWindow().getDecorView(), "Zephyr Calm"));
        ((TextView) a.findViewById(R.id.search_edit)).setText("clear");
        AppRun.Idle(200);
        // Hits are found as touchable TextViews with the platform text1 id; the last one found is
        // kept, so exactly one hit is expected for "clear".
        TextView hit = null;
        for (View v : a.getWindow().getDecorView().getTouchables())
            if (v instanceof TextView && v.getId() == android.R.id.text1) hit = (TextView) v;
        assertEquals("Clear Tone", hit.getText().toString());
        hit.performClick();
        AppRun.Idle(200);
        // Tapping the hit must record it as the last searched item, switch to popular mode, hide
        // the search header and leave the Clear Tone row shown.
        assertEquals("Clear Tone", a.lastSearchedRingtoneItem.getRingtoneName("en"));
        assertEquals(RingtonesFragment.ACTIVE_MODE_ENUM.POPULAR_MODE, Frag(a).getCurentlyActiveMode());
        assertFalse(a.findViewById(R.id.search_header_view).isShown());
        assertNotNull(Row(a.getWindow().getDecorView(), "Clear Tone"));
    }
}

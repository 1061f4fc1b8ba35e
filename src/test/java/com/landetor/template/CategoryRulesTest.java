/*
 * Robolectric tests, run with an 800dp-tall screen qualifier, for the category JSON parser and for
 * what happens when a category download finishes badly. The first test stores category JSON in
 * shared preferences, parses it, and checks two things: the version lock decides premium status,
 * and one malformed entry makes the parser drop the cache and use the bundled asset. The second
 * test enqueues downloads for CALM and completes them with failing outcomes. It uses App, Dm, Zip,
 * Complete and CALM from the static import of CategoryDownloadTest, and checks the failure
 * broadcast, the cleared flag and the unchanged database.
 */
package com.landetor.template;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.helper.json.ringtones_parsers.categories.CategoriesJsonParser;
import com.helper.utils.Utils;
import com.landetor.ringtones.custom.views.helper.promocategories.RingtoneOfTheDayChooser.RingtoneChooser;
import com.landetor.ringtones.models.CategoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.landetor.template.CategoryDownloadTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CategoryRulesTest {

    /** The cached JSON wins over the asset; version lock keeps a category out of the premium map; a missing key or bad colour drops the cache for the asset. */
    @Test
    public void categoriesJsonCacheLockAndFailures() {
        // This entry's first_version_for_lock equals AppClass.FirstInstallBgVersionCode, and the
        // assertion on the first list item shows that such a category counts as premium.
        String ok = "{\"package_link\":\"u1\",\"category_name\":{\"en\":\"Cached\"},\"deafult_category\":false,\"number_of_ringtones\":1,"
                + "\"category_color\":\"#FF0000\",\"category_icon\":\"i\",\"category_version\":1,\"premium_reward_video\":true,\"first_version_for_lock\":"
                + AppClass.FirstInstallBgVersionCode + "}";
        // This copy gets package link u2 and a lock version one above the first-install code (N
        // becomes N+1), and the second assertion shows it is then not premium.
        String locked = ok.replace("u1", "u2").replace("lock\":" + AppClass.FirstInstallBgVersionCode, "lock\":" + (AppClass.FirstInstallBgVersionCode + 1));
        SharedPreferences p = AppClass.getSharedPreferences();
        p.edit().putString("KEY_SHARED_PREFS_CATEGORIES_JSON_VER2", "{\"categories\":[" + ok + "," + locked + "]}").apply();
        List<CategoryModel> list = CategoriesJsonParser.ParseJson(App());
        assertEquals(2, list.size());
        assertEquals("Cached", list.get(0).getCategoryName("en"));
        assertTrue(list.get(0).isCategoryPremium(App()));
        assertFalse(list.get(1).isCategoryPremium(App()));
        // Drops the closing brace and appends promo_ringtones_of_day, so a valid cached entry
        // carries its own promo list.
        String promo = ok.substring(0, ok.length() - 1) + ",\"promo_ringtones_of_day\":[\"Cached One\"]}";
        // There are two malformed variants: one has no category_version, and one has the
        // five-digit colour #12345. Either one discards the whole cache, so the valid promo entry
        // is lost too.
        for (String bad : new String[]{locked.replace("\"category_version\":1,", ""), locked.replace("#FF0000", "#12345")}) {
            p.edit().putString("KEY_SHARED_PREFS_CATEGORIES_JSON_VER2", "{\"categories\":[" + promo + "," + bad + "]}").apply();
            list = CategoriesJsonParser.ParseJson(App());
            // Four is the asset's category count, and the promo list now holds the asset's Electro
            // Tones rather than the cached entry.
            assertEquals(4, list.size());
            assertEquals("Classic Tones", list.get(0).getCategoryName("en"));
            assertEquals(1, RingtoneChooser.promoCategoryUnlockViewModelArrayList.size());
            assertEquals("Electro Tones", RingtoneChooser.promoCategoryUnlockViewModelArrayList.get(0).getPromoCategory().getCategoryName("en"));
            assertFalse(p.contains("KEY_SHARED_PREFS_CATEGORIES_JSON_VER2"));
        }
    }

    /** A failed status, a zip without ringtones.json and a broken file each end in the failure broadcast with the download flag cleared. */
    @Test
    public void failedStatusAndBadPackagesClearTheDownload() throws Exception {
        File broken = File.createTempFile("broken", ".zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a zip".getBytes());
        }
        // Each row is {status, file}. The failed status has no file, the zip holds only s.ogg and
        // so lacks ringtones.json, and broken is plain text with a .zip suffix.
        Object[][] cases = {{DownloadManager.STATUS_FAILED, null}, {DownloadManager.STATUS_SUCCESSFUL, Zip("s.ogg", "x")},
                {DownloadManager.STATUS_SUCCESSFUL, broken}};
        for (Object[] c : cases) {
            // Snapshots the ringtones stored under CALM.hashCode(), so each case can prove nothing
            // was inserted.
            int before = AppClass.getRigtonesDatabase().GetRingtonesFromCategory(CALM.hashCode()).size();
            long id = Dm().enqueue(new DownloadManager.Request(Uri.parse(CALM)));
            Complete(id, (Integer) c[0], (File) c[1]);
            List<Intent> sent = shadowOf(App()).getBroadcastIntents();
            // The shadow keeps every broadcast from earlier iterations, so only the newest one
            // belongs to this case.
            Intent last = sent.get(sent.size() - 1);
            assertEquals("ACTION_DOWNLOAD_RECIVER_ACTIVITY_FAILEDcom.freemusic.topringtones", last.getAction());
            assertEquals(CALM, last.getStringExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL"));
            assertFalse(Utils.ReturnCategoryModelFromUrl(App(), CALM).isDownloaded());
            assertEquals(before, AppClass.getRigtonesDatabase().GetRingtonesFromCategory(CALM.hashCode()).size());
        }
    }
}

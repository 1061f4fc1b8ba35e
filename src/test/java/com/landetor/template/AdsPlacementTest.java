/*
 * Robolectric tests for where ads appear and what the app does after them. They cover the
 * interstitial on entry, the fixed bottom native, the bottom-screen native after a set-as, a
 * native row in a category's ringtone list, and the wallpaper actions with and without an
 * interstitial. Each test starts the app through AppRun and advances the main looper to let
 * delayed work run. The static AdMobNativeFullScreenInterstitial.interstitialBlockTime is changed
 * inside tests to allow or block interstitials. An @After hook then puts it back, so later tests
 * are not affected.
 */
package com.landetor.template;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.landetor.ringtones.custom.views.native_and_house.bottomscreen.BottomScreenNative;
import com.landetor.ringtones.custom.views.native_and_house.fixedbottom.NativeFixedBottomAd;
import com.landetor.ringtones.custom.views.native_and_house.interstitialsimulation.AdMobNativeFullScreenInterstitial;
import com.landetor.ringtones.custom.views.native_and_house.listitems.NativeRingtoneListAd;
import com.landetor.ringtones.models.CategoryModel;
import com.landetor.ringtones.models.RingtoneItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric, so views, dialogs and the main looper are simulated on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsPlacementTest {

    /**
     * interstitialBlockTime is static and shared by every test in the JVM. Resetting it to 2000
     * after each test keeps a 0 or Long.MAX_VALUE set in one test from leaking into the next.
     */
    @After
    public void restoreBlockTime() {
        AdMobNativeFullScreenInterstitial.interstitialBlockTime = 2000;
    }

    /** Taps "Notification" on a popular ringtone row and lets the set-as finish. */
    static void SetAsNotif(MainActivity a) {
        // "Soft Chime" is one of the bundled popular ringtones. The one-second idle lets the
        // set-as and whatever ad follows it finish.
        PremiumCategoryTest.Row(a, "Soft Chime").findViewById(R.id.ringtone_set_notif).performClick();
        AppRun.Idle(1000);
    }

    /** Entry interstitial after Continue, the fixed bottom ad, the bottom native after a set-as, then an interstitial. */
    @Test
    public void adsAtTheirPlacements() {
        // Continue shows the entry interstitial, so the first assertions expect its "Test ad" text
        // on screen.
        MainActivity a = AppRun.StartAndContinue();
        View root = a.getWindow().getDecorView();
        assertTrue(AppRun.ShownTexts(AppRun.Find(root, AdMobNativeFullScreenInterstitial.class)).contains("Test ad"));
        assertTrue(a.interstitialHelper.isInterstitialShown());
        // Back closes the interstitial first. The next assertion checks that no shown instance of
        // it is left in the view tree.
        a.onBackPressed();
        AppRun.Idle(100);
        assertNull(AppRun.Find(root, AdMobNativeFullScreenInterstitial.class));
        ViewGroup fixed = a.findViewById(R.id.bottom_fixed_ad_wrapper);
        assertTrue(fixed.getChildAt(0) instanceof NativeFixedBottomAd);
        // The fixed native must fill its wrapper's full height.
        assertEquals(fixed.getChildAt(0).getHeight(), fixed.getHeight());
        assertTrue(AppRun.ShownTexts(fixed).contains("Test ad"));
        SetAsNotif(a);
        BottomScreenNative bottom = a.interstitialHelper.getBottomScreenNative();
        assertTrue(bottom.isShown());
        assertTrue(AppRun.ShownTexts(bottom).contains("Test ad"));
        // with the bottom native up, the next set-as closes it and calls an interstitial
        AdMobNativeFullScreenInterstitial.interstitialBlockTime = 0;
        // With the block time at 0, the interstitial is allowed at once. The tap must close the
        // bottom native first and then request the interstitial.
        PremiumCategoryTest.Row(a, "Soft Chime").findViewById(R.id.ringtone_set_notif).performClick();
        assertFalse(bottom.isShown());
        // Runs at most 100 queued main-looper tasks, one at a time, and stops as soon as the
        // interstitial is shown. This stops at the first moment it appears instead of idling past
        // it.
        for (int i = 0; i < 100 && !a.interstitialHelper.isInterstitialShown(); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(a.interstitialHelper.isInterstitialShown());
    }

    /** A list native (NativeAdsManager.GetNativeAdView) fills the ad row after the first ringtones. */
    @Test
    public void listNativeFillsItsRow() {
        // Opens the explore tab on the ringtones page and looks up the "Calm Tones" category
        // model.
        MainActivity a = PremiumCategoryTest.Explore();
        CategoryModel calm = PremiumCategoryTest.Category(a, "Calm Tones");
        ArrayList<RingtoneItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            HashMap<String, String> n = new HashMap<>();
            n.put("en", "Calm " + i);
            // Three local-path ringtones with ids 9000 to 9002 in that category give the list
            // enough rows to reach the ad slot.
            items.add(new RingtoneItem(9000 + i, n, calm.getCategoryID(), RingtoneItem.RINGTONE_TYPE.LOCAL_PATH_TYPE, "/x" + i, 0, "a", "l"));
        }
        AppClass.getRigtonesDatabase().InsertRingtonesInDatabase(a, items);
        // Marking the category as downloaded makes the row open the list instead of starting a
        // download.
        calm.setDownloaded(true);
        PremiumCategoryTest.Row(a, "Calm Tones").performClick();
        AppRun.Idle(500);
        RecyclerView list = a.findViewById(R.id.category_ringtones_list);
        // Scrolling to position 3 binds the row after the first three ringtones, which is where
        // the ad is expected.
        list.scrollToPosition(3);
        AppRun.Idle(500);
        NativeRingtoneListAd ad = AppRun.Find(list, NativeRingtoneListAd.class);
        // The ad view sits inside a row container whose parent is the RecyclerView itself. This
        // proves it fills a list row and is not drawn over the list.
        assertEquals(list, ad.getParent().getParent());
        assertTrue(AppRun.ShownTexts(ad).contains("Test ad"));
    }

    /** InterstitialHelper: the wallpaper placements go on (ImageUseInterstitialFinished) when no ad shows, and after a shown one. */
    @Test
    public void wallpaperUseContinuesWithOrWithoutAd() {
        MainActivity a = AppRun.StartAndContinue();
        a.onBackPressed();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        // Switches to the wallpapers tab. The click on the first child of the first shown
        // RecyclerView opens that wallpaper's preview.
        AppRun.Idle(1000);
        AppRun.Find(a.findViewById(R.id.wallpapers_lists_wrapper), RecyclerView.class).getChildAt(0).performClick();
        AppRun.Idle(100);
        // A block time of Long.MAX_VALUE keeps any interstitial from showing. Each of set-as, save
        // and share must then go straight to its progress dialog, which the loop checks and
        // dismisses.
        AdMobNativeFullScreenInterstitial.interstitialBlockTime = Long.MAX_VALUE;
        for (int id : new int[]{R.id.wallpapers_set_as, R.id.wallpapers_save, R.id.wallpapers_share}) {
            a.findViewById(id).performClick();
            Dialog p = ShadowDialog.getLatestDialog();
            assertTrue(p instanceof ProgressDialog && p.isShowing());
            p.dismiss();
        }
        // A block time of 0 lets the next share show an interstitial. The progress dialog may only
        // appear once that interstitial finishes, about 10 ms later in looper time.
        AdMobNativeFullScreenInterstitial.interstitialBlockTime = 0;
        a.findViewById(R.id.wallpapers_share).performClick();
        assertTrue(a.interstitialHelper.isInterstitialShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppRun.Idle(10);
        assertFalse(a.interstitialHelper.isInterstitialShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

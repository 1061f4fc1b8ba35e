/*
 * Robolectric tests for premium categories: unlocking one with a rewarded video, the scheduled
 * premium notification that leads to the premium dialog, and the lock state shown in the explore
 * list. The static helpers carry the navigation. Explore starts the app, goes back and opens the
 * explore tab. Row climbs from a text to its list row, State reads that row's category_state
 * label, Dialog finds a fragment by tag, and Category finds a model by English name. The tests
 * share the static interstitialBlockTime, which one test sets to zero and @After resets.
 */
package com.landetor.template;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.helper.notifs.scheduled.NotifReceiverNew;
import com.helper.utils.Utils;
import com.landetor.ringtones.custom.views.dialogs.DialogPremiumCategory;
import com.landetor.ringtones.custom.views.dialogs.DialogPremiumCategoryUnlocked;
import com.landetor.ringtones.custom.views.native_and_house.interstitialsimulation.AdMobNativeFullScreenInterstitial;
import com.landetor.ringtones.models.CategoryModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumCategoryTest {

    @After
    public void restoreBlockTime() {
        // The field is static, so the zero set by the video test would otherwise leak into later
        // tests.
        AdMobNativeFullScreenInterstitial.interstitialBlockTime = 2000;
    }

    /** The list row that shows the text. */
    static View Row(MainActivity a, String s) {
        View v = AppRun.Text(a.getWindow().getDecorView(), s);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static DialogFragment Dialog(MainActivity a, String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static CategoryModel Category(MainActivity a, String name) {
        // The first match wins, and null comes back when no category has that English name.
        for (CategoryModel c : Utils.ReturnCategoriesList(a)) if (c.getCategoryName("en").equals(name)) return c;
        return null;
    }

    static MainActivity Explore() {
        MainActivity a = AppRun.StartAndContinue();
        a.onBackPressed();
        a.findViewById(R.id.ringtones_footer_explore).performClick();
        // The wait lets the explore list bind its rows before Row looks them up.
        AppRun.Idle(500);
        return a;
    }

    static String State(MainActivity a, String name) {
        return ((TextView) Row(a, name).findViewById(R.id.category_state)).getText().toString();
    }

    /** Locked premium row -> premium dialog -> rewarded video -> unlocked, download started, unlocked dialog; no interstitial after the video; the spent video is not offered again. */
    @Test
    public void watchVideoUnlocksPremiumCategory() {
        MainActivity a = Explore();
        // Zero lets the later Calm Tones click show an interstitial at once.
        AdMobNativeFullScreenInterstitial.interstitialBlockTime = 0;
        Row(a, "Electro Tones").performClick();
        AppRun.Idle(100);
        DialogFragment d = Dialog(a, DialogPremiumCategory.PREMIUM_CATEGORY_DIALOG_TAG);
        assertTrue(AppRun.ShownTexts(d.getDialog().getWindow().getDecorView()).contains("Watch a short video to unlock Electro Tones for free."));
        d.getDialog().findViewById(R.id.dialog_positive).performClick();
        // Runs main-looper tasks one by one, at most 500, and checks after every task that no
        // interstitial appeared. The loop stops once the unlocked dialog exists.
        for (int i = 0; i < 500 && Dialog(a, DialogPremiumCategoryUnlocked.PREMIUM_CATEGORY_DIALOG_UNLOCKED_TAG) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertFalse(a.interstitialHelper.isInterstitialShown());
        }
        assertTrue(Dialog(a, DialogPremiumCategoryUnlocked.PREMIUM_CATEGORY_DIALOG_UNLOCKED_TAG).getDialog().isShowing());
        CategoryModel c = Category(a, "Electro Tones");
        assertTrue(c.isPremiumCategoryUnlocked());
        // A non-negative download id and the 0% label show that unlocking also started the
        // download.
        assertTrue(c.getAssignedDMID() >= 0);
        assertEquals("0%", State(a, "Electro Tones"));
        // the block covered only the call after the video
        Row(a, "Calm Tones").performClick();
        assertTrue(a.interstitialHelper.isInterstitialShown());
        // the watched ad is spent: until a fresh one loads, the video is not ready
        a.ShowPremiumCategoryDialog(c, false);
        // Commits the dialog transaction now, so the lookup on the next line finds the fragment.
        a.getSupportFragmentManager().executePendingTransactions();
        d = Dialog(a, DialogPremiumCategory.PREMIUM_CATEGORY_DIALOG_TAG);
        d.getDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(AppRun.ShownTexts(d.getDialog().getWindow().getDecorView()).contains(a.getString(R.string.dialog_video_not_ready)));
    }

    /** The premium notification is scheduled on pause, its alarm posts it, its click (beside a reminder's) makes the next start show the premium dialog. */
    @Test
    public void premiumNotificationLeadsToPremiumDialog() throws Exception {
        ActivityController<MainActivity> c = AppRun.Launch();
        c.pause();
        AlarmManager am = c.get().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last alarm whose pending intent targets a class named
        // ...PremiumCategoryNotifReceiver.
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms())
            if (shadowOf(s.operation).getSavedIntent().getComponent().getClassName().endsWith(".PremiumCategoryNotifReceiver")) alarm = s;
        assertNotNull(alarm);
        shadowOf(am).fireAlarm(alarm);
        AppRun.Idle(100);
        NotificationManager nm = c.get().getSystemService(NotificationManager.class);
        // At this point the premium notification is the only one posted, and its text is the
        // premium dialog title.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(c.get().getString(R.string.premium_category_dialog_title), n.extras.getString(Notification.EXTRA_TEXT));
        // Posts a reminder so two notifications coexist, and both clicks below must still work.
        new NotifReceiverNew().onReceive(c.get(), new Intent().putExtra("NOTIF_ID", 65123)); // a reminder beside it
        n.contentIntent.send();
        shadowOf(nm).getNotification(0).contentIntent.send(); // the reminder's click still works
        AppRun.Idle(100);
        int id = Category(c.get(), "Electro Tones").getCategoryID();
        // Clicking the premium notification stores the Electro Tones category id under this key.
        assertEquals(id, AppClass.getSharedPreferences().getInt("PREMIUM_CATEGORY_ID_FROM_NOTIF_PREFS_KEY", 0));
        MainActivity b = AppRun.StartAndContinue();
        // The dialog does not appear at start; it only appears after the back press, and then the
        // key is removed so it shows once.
        assertNull(Dialog(b, DialogPremiumCategory.PREMIUM_CATEGORY_DIALOG_TAG));
        b.onBackPressed();
        AppRun.Idle(100);
        DialogFragment d = Dialog(b, DialogPremiumCategory.PREMIUM_CATEGORY_DIALOG_TAG);
        assertTrue(AppRun.ShownTexts(d.getDialog().getWindow().getDecorView()).contains("Watch a short video to unlock Electro Tones for free."));
        assertFalse(AppClass.getSharedPreferences().contains("PREMIUM_CATEGORY_ID_FROM_NOTIF_PREFS_KEY"));
    }

    /** Premium lock: the parser's premium map marks the category, unpaid by default; the unlocked flag lifts the lock. */
    @Test
    public void premiumLockFollowsMapAndUnlockFlag() {
        MainActivity a = Explore();
        // The lock checks below assume the full app is not bought.
        assertFalse(Utils.IsFullAppBought(a));
        CategoryModel e = Category(a, "Electro Tones");
        assertTrue(e.isCategoryPremium(a));
        assertFalse(Category(a, "Calm Tones").isCategoryPremium(a));
        assertEquals("Unlock", State(a, "Electro Tones"));
        e.setPremiumCategoryUnlocked(true);
        // Reopening the tab rebinds the list, so the row reflects the changed unlocked flag.
        a.findViewById(R.id.ringtones_footer_explore).performClick();
        AppRun.Idle(100);
        assertEquals("Download", State(a, "Electro Tones"));
        Row(a, "Electro Tones").performClick();
        AppRun.Idle(100);
        // Once the category is unlocked, a row click starts the download directly, and no premium
        // dialog appears.
        assertNull(Dialog(a, DialogPremiumCategory.PREMIUM_CATEGORY_DIALOG_TAG));
        assertTrue(e.getAssignedDMID() >= 0);
    }
}

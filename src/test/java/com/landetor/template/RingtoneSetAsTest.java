/*
 * Robolectric tests for the set-as buttons on a ringtone row, for the rate prompt they can lead
 * to, and for the permission helper. Host is one ContentProvider class, registered for both the
 * media and the contacts authority, so the app's inserts, file writes and updates land in static
 * fields the tests can read. In those fields, rows counts inserts and also serves as the id of the
 * newest media row, while updates logs each update as its uri plus its values. StartWithHost has
 * to run before the app touches either provider, since it registers Host and clears the log. Media
 * rebuilds the newest media uri from rows, CanWrite sets the write-settings app-op, and Started
 * drains started intents by action.
 */
package com.landetor.template;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.helper.rate.RateHelper;
import com.helper.userpermissions.UserPermisionsHelper;
import com.landetor.ringtones.custom.views.dialogs.DialogDoYouLikeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import static com.landetor.template.RingtoneListsTest.Tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneSetAsTest {

    /** The host's MediaStore and contacts provider: rows, written files, updates. */
    public static class Host extends ContentProvider {
        /**
         * Each entry is the uri and the ContentValues text joined by a space, so tests match
         * strings such as the media uri followed by is_pending=0.
         */
        static final List<String> updates = new ArrayList<>();
        /**
         * Every insert increments it, and StartWithHost does not reset it, so ids keep growing
         * within a run and Media always reads the last inserted id.
         */
        static int rows;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Every query, media or contact, answers with one row whose _id is the uri's last
            // segment, named Ann and with a phone number; the contact test's toast depends on that
            // name.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
            c.addRow(new Object[]{u.getLastPathSegment(), "Ann", 1});
            return c;
        }
        public String getType(Uri u) { return "audio/mpeg"; }
        /**
         * Inserts get ids 1, 2, 3 and so on, appended to the insert uri.
         */
        public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, ++rows); }
        public int delete(Uri u, String s, String[] a) { return 0; }
        /**
         * Every update is logged and reports one changed row, so the app sees its update succeed.
         */
        public int update(Uri u, ContentValues v, String s, String[] a) { updates.add(u + " " + v); return 1; }
        public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            // The bytes written through the provider go to a cache file keyed by the uri's last
            // segment; Written rebuilds that path so the test can check the file's length
            // afterwards.
            return ParcelFileDescriptor.open(Written(u), ParcelFileDescriptor.parseMode(mode));
        }
        static File Written(Uri u) { return new File(Context().getCacheDir(), "media" + u.getLastPathSegment()); }
    }

    static Context Context() { return AppClass.getAppContext(); }

    /** The MediaStore row the app inserted last. */
    static Uri Media() { return Uri.parse("content://media/external_primary/audio/media/" + Host.rows); }

    static MainActivity StartWithHost() {
        // The update log is cleared, but rows is left as it is, so Media stays in step with the
        // ids the provider hands out.
        Host.updates.clear();
        // Both authorities are registered before AppRun.Start, so the app's media and contacts
        // calls all reach Host.
        Robolectric.setupContentProvider(Host.class, "media");
        Robolectric.setupContentProvider(Host.class, ContactsContract.AUTHORITY);
        return AppRun.Start();
    }

    static void CanWrite(boolean allowed) {
        // Sets the write-settings app-op for this app's uid and package to allowed or errored; the
        // gate test flips it between two taps.
        shadowOf((AppOpsManager) Context().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), Context().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The next started activity with that action (permission requests come as activities too). */
    static Intent Started(ShadowActivity s, String action) {
        // Started activities are drained in order and those with another action are dropped, so
        // each call also uses up everything it skips.
        for (Intent i; (i = s.getNextStartedActivity()) != null; )
            if (action.equals(i.getAction())) return i;
        return null;
    }

    /** Without write-settings access the explanation dialog leads to the system screen; with it, ringtone / notification / alarm are set. */
    @Test
    public void setAsRingtoneNotificationAlarmAfterWriteSettingsGate() {
        // With the op errored, Set ringtone must open the explanation alert instead of setting
        // anything.
        CanWrite(false);
        MainActivity a = StartWithHost();
        Tap(a, "Soft Chime", R.id.ringtone_set_ringtone);
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.write_settings_dialog_title), shadowOf(gate).getTitle().toString());
        // Its positive button must start the manage-write-settings screen for this package, and no
        // toast may appear, since nothing was set.
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.Idle(10);
        assertEquals("package:com.freemusic.topringtones", Started(shadowOf(a), Settings.ACTION_MANAGE_WRITE_SETTINGS).getDataString());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Once writing is allowed, the same tap must write a non-empty media file, update the row
        // with is_pending=0 and make that uri the default ringtone.
        CanWrite(true);
        Tap(a, "Soft Chime", R.id.ringtone_set_ringtone);
        assertEquals("Soft Chime set as ringtone", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.Written(Media()).length() > 0);
        assertTrue(Host.updates.contains(Media() + " is_pending=0"));
        assertEquals(Media(), RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
        // Media() is evaluated after each tap, so it names whichever media row was inserted last
        // for the notification and alarm checks.
        Tap(a, "Soft Chime", R.id.ringtone_set_notif);
        assertEquals("Soft Chime set as notification sound", ShadowToast.getTextOfLatestToast());
        assertEquals(Media(), RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_NOTIFICATION));
        Tap(a, "Soft Chime", R.id.ringtone_set_alarm);
        assertEquals("Soft Chime set as alarm", ShadowToast.getTextOfLatestToast());
        assertEquals(Media(), RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM));
    }

    /** Contact asks for the contacts permission, then opens the contact picker; the picked contact gets the ringtone and a toast names it. */
    @Test
    public void setAsContactRingtoneThroughPicker() {
        MainActivity a = StartWithHost();
        // The first Contact tap only asks for WRITE_CONTACTS; after the grant, a second tap goes
        // on to the picker.
        Tap(a, "Clear Tone", R.id.ringtone_set_contact);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Tap(a, "Clear Tone", R.id.ringtone_set_contact);
        // Started activities are drained until the pick intent comes up, which skips the entry
        // left by the permission request.
        ShadowActivity.IntentForResult pick;
        do pick = shadowOf(a).getNextStartedActivityForResult(); // after the permission request
        while (!Intent.ACTION_PICK.equals(pick.intent.getAction()));
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // The picker result returns contact id 7, and Host answers its query with the name Ann.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        AppRun.Idle(100);
        assertEquals("Clear Tone set as ringtone for Ann", ShadowToast.getTextOfLatestToast());
        // Some logged update to that contact's uri must set custom_ringtone to the newest media
        // uri.
        assertTrue(Host.updates.toString(), Host.updates.stream().anyMatch(u -> u.startsWith(contact + " ") && u.contains("custom_ringtone=" + Media())));
    }

    /** From the second app entry, the second set-as opens the do-you-like-app dialog once; Yes opens the store. */
    @Test
    public void ratePromptAfterSecondSetAsOnlyOnce() {
        // A full launch and teardown first counts as one app entry, so the activity from
        // StartWithHost is the second entry.
        AppRun.Launch().pause().stop().destroy();
        MainActivity a = StartWithHost();
        // The first set-as in this entry must not open the prompt; the second must.
        Tap(a, "Soft Chime", R.id.ringtone_set_ringtone);
        assertNull(a.getSupportFragmentManager().findFragmentByTag(DialogDoYouLikeApp.DO_YOU_LIKE_APP_DIALOG_TAG));
        Tap(a, "Soft Chime", R.id.ringtone_set_notif);
        DialogDoYouLikeApp d = (DialogDoYouLikeApp) a.getSupportFragmentManager().findFragmentByTag(DialogDoYouLikeApp.DO_YOU_LIKE_APP_DIALOG_TAG);
        assertTrue(d.getDialog().isShowing());
        assertTrue(AppRun.ShownTexts(d.requireView()).containsAll(List.of("Do you like the app?", "Yes", "No")));
        // Yes must start a market view intent for this app.
        d.requireView().findViewById(R.id.dialog_positive).performClick();
        AppRun.Idle(100);
        assertEquals("market://details?id=com.freemusic.topringtones", Started(shadowOf(a), Intent.ACTION_VIEW).getDataString());
        // A third set-as opens no dialog, since the prompt appears only once.
        Tap(a, "Soft Chime", R.id.ringtone_set_alarm);
        assertNull(a.getSupportFragmentManager().findFragmentByTag(DialogDoYouLikeApp.DO_YOU_LIKE_APP_DIALOG_TAG));
    }

    /** RateHelper: fires from the 2nd set-as only with 2+ entries or enough time in the app, never after the rate process. */
    @Test
    public void rateHelperConditions() {
        // A one-element array is used as the counter, because the anonymous class can capture only
        // effectively final locals.
        final int[] shown = {0};
        RateHelper r = new RateHelper();
        r.setRateHelperInterface(new RateHelper.RateHelperInterface() {
            public void ShowDoYouLikeAppDialog() { shown[0]++; }
            public void ShowRateAppDialog() { }
        });
        // With one stored entry and no time flag, the extra condition fails and neither call
        // fires.
        RateHelper.StoreEntryNumber(Context());
        assertFalse(RateHelper.AdditinalRateCondition(Context()));
        assertFalse(r.RateConditionsFulfilledAndRateFired());
        assertFalse(r.RateConditionsFulfilledAndRateFired());
        // The time flag alone satisfies the extra condition; it is reset at once so the next check
        // rests on the entry count alone.
        AppClass.TimeInAppMoreThanLimitTimeForRate = true;
        assertTrue(RateHelper.AdditinalRateCondition(Context()));
        AppClass.TimeInAppMoreThanLimitTimeForRate = false;
        // A second stored entry satisfies the condition without the flag; the next call fires and
        // shows the dialog exactly once.
        RateHelper.StoreEntryNumber(Context());
        assertTrue(RateHelper.AdditinalRateCondition(Context()));
        assertTrue(r.RateConditionsFulfilledAndRateFired());
        assertEquals(1, shown[0]);
        // Once the rate process is marked finished in preferences, the call no longer fires and
        // the count stays at 1.
        AppClass.getSharedPreferences().edit().putBoolean(com.landetor.ringtones.custom.views.dialogs.DialogRateApp.KEY_USER_FINISHED_WITH_RATE_PROCESS, true).apply();
        assertFalse(r.RateConditionsFulfilledAndRateFired());
        assertEquals(1, shown[0]);
    }

    /** UserPermisionsHelper: first the system request, after a denial the rationale dialog, after a permanent refusal the open-settings dialog. */
    @Test
    public void storagePermissionRequestBranches() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        UserPermisionsHelper h = new UserPermisionsHelper(act);
        String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The first request with the ringtone-click key goes straight to the system request, with
        // code 2000 and no dialog.
        h.RequestUserPermission(2000, MainActivity.sRingtoneClikedLast);
        ShadowActivity.PermissionsRequest first = shadowOf(act).getLastRequestedPermission();
        assertEquals(2000, first.requestCode);
        assertArrayEquals(new String[]{perm}, first.requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With a rationale due, an unknown click key shows no dialog at all.
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        h.RequestUserPermission(2000, "unknown_click");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the ringtone-click key, the rationale alert appears, its message ends with the
        // please-tap-allow text, and the helper reports it as shown.
        h.RequestUserPermission(2000, MainActivity.sRingtoneClikedLast);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().endsWith(act.getString(R.string.please_tap_allow)));
        assertTrue(h.isExplanationDialogShown());
        // Its positive button makes a new system request, a different request object, and clears
        // the shown flag.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.Idle(10);
        assertNotSame(first, shadowOf(act).getLastRequestedPermission());
        assertFalse(h.isExplanationDialogShown());
        // No rationale after an earlier request is the permanent-refusal case: a different alert
        // appears and no new request is made, as the last request stays the same object.
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(perm, false);
        ShadowActivity.PermissionsRequest second = shadowOf(act).getLastRequestedPermission();
        h.RequestUserPermission(2000, MainActivity.sRingtoneClikedLast);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(rationale, settings);
        assertSame(second, shadowOf(act).getLastRequestedPermission());
        // Its positive button starts the app-details settings screen for this package, with the
        // same request code 2000.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.Idle(10);
        ShadowActivity.IntentForResult open;
        do open = shadowOf(act).getNextStartedActivityForResult();
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(open.intent.getAction()));
        assertEquals("package:com.freemusic.topringtones", open.intent.getDataString());
        assertEquals(2000, open.requestCode);
    }

    /** UserPermisionsHelper: the notification permission is requested in at most two app runs. */
    @Test
    public void notificationPermissionAskedAtMostTwice() {
        // Each pass builds a new activity and helper as a fresh app run; the first two passes must
        // request POST_NOTIFICATIONS and the third none, so the count has to persist outside both.
        for (int run = 0; run < 3; run++) {
            Activity act = Robolectric.buildActivity(Activity.class).setup().get();
            new UserPermisionsHelper(act).requestNotificationPermissionIfRequired();
            ShadowActivity.PermissionsRequest r = shadowOf(act).getLastRequestedPermission();
            assertEquals(run < 2 ? Manifest.permission.POST_NOTIFICATIONS : null, r == null ? null : r.requestedPermissions[0]);
        }
    }
}

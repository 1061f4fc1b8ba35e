/*
 * Robolectric tests of the settings panel opened from the header: the action of each row and a
 * consent row driven by remote config. RemoteConfig writes JSON to a temp file and points the
 * remoteconfig.file system property at it. Because system properties are shared by the whole JVM,
 * clearRemoteConfig removes the property after every test. Toggle and Click press a view and idle
 * 100 ms, and Click also returns the next started activity.
 */
package com.landetor.template;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.landetor.ringtones.custom.views.dialogs.DialogDoYouLikeApp;
import com.landetor.ringtones.custom.views.dialogs.DialogUseWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static void RemoteConfig(String json) throws Exception {
        File f = File.createTempFile("rcfg", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), json.getBytes("UTF-8"));
        System.setProperty("remoteconfig.file", f.getPath());
    }

    @After
    public void clearRemoteConfig() {
        System.clearProperty("remoteconfig.file");
    }

    static void Toggle(MainActivity a) {
        a.findViewById(R.id.ringtones_header_settings).performClick();
        AppRun.Idle(100);
    }

    static Intent Click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        AppRun.Idle(100);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Settings from the header; share, privacy, more apps, widget and (after 3 min in app) the rate dialogs. */
    @Test
    public void settingsRowsDoTheirActions() {
        MainActivity a = AppRun.StartAndContinue();
        a.onBackPressed();
        // 190000 ms is 3 min 10 s, just past the three minutes in the app that the rate row waits
        // for.
        AppRun.Idle(190000);
        Toggle(a);
        assertTrue(a.settingsView.isShown());
        // Without the remote-config flag, the consent row stays gone.
        assertEquals(View.GONE, a.findViewById(R.id.manage_consent).getVisibility());
        Intent share = Click(a, R.id.share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.freemusic.topringtones"));
        Intent privacy = Click(a, R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().contains("privacy"));
        Intent more = Click(a, R.id.more_apps);
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        Click(a, R.id.use_widget);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(DialogUseWidget.WIDGET_DIALOG_TAG));
        View rate = a.findViewById(R.id.rate_app);
        assertTrue(rate.isShown());
        // Tapping rate must hide its own row and open the do-you-like dialog, whose Yes opens the
        // store page.
        Click(a, R.id.rate_app);
        assertFalse(rate.isShown());
        DialogFragment like = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DialogDoYouLikeApp.DO_YOU_LIKE_APP_DIALOG_TAG);
        like.getDialog().findViewById(R.id.dialog_positive).performClick();
        AppRun.Idle(100);
        assertEquals("market://details?id=com.freemusic.topringtones", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** Manage consent appears once remote config turns it on, and loads and shows the consent form. */
    @Test
    public void manageConsentFollowsRemoteConfig() throws Exception {
        // The config file must be written before start so the app reads the flag on launch.
        RemoteConfig("{\"revoke_consent_settings_required\":true}");
        MainActivity a = AppRun.StartAndContinue();
        a.onBackPressed();
        Toggle(a);
        View consent = a.findViewById(R.id.manage_consent);
        assertTrue(consent.isShown());
        // consentForm is set to null first, so a non-null value afterwards shows the click loaded
        // a form.
        AppClass.consentForm = null;
        consent.performClick();
        AppRun.Idle(100);
        assertNotNull(AppClass.consentForm);
    }
}

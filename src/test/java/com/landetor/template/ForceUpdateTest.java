/*
 * Robolectric tests for the force-update rule fed by remote config values that
 * SettingsTest.RemoteConfig sets. One test checks that the update dialog blocks the app and opens
 * the store page; the other checks the version comparison and a fetch that finishes while the
 * activity is stopped.
 */
package com.landetor.template;

import androidx.fragment.app.DialogFragment;

import com.landetor.ringtones.custom.views.dialogs.DialogForceUpdate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {

    @After
    public void clearRemoteConfig() {
        // Clears the property so a remote config value set in one test does not carry into the
        // next.
        System.clearProperty("remoteconfig.file");
    }

    /** A newer force-update version stops Continue at DialogForceUpdate; Update opens the store. */
    @Test
    public void forceUpdateDialogBlocksAndOpensStore() throws Exception {
        SettingsTest.RemoteConfig("{\"ver_code_for_force_update\":13202}");
        MainActivity a = AppRun.StartAndContinue();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DialogForceUpdate.FORCE_UPDATE_DIALOG_TAG);
        assertTrue(d.getDialog().isShowing());
        assertTrue(a.getLoaderView().isVisible());
        assertFalse(a.interstitialHelper.isInterstitialShown());
        // Both the dialog's back and the activity's back are pressed, and the dialog must still be
        // showing afterwards.
        d.getDialog().onBackPressed();
        a.onBackPressed();
        AppRun.Idle(100);
        assertTrue(d.getDialog().isShowing());
        d.getDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("market://details?id=com.freemusic.topringtones", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** RemoteConfigHelper.isForceUpdateRequired: only a remote version above 13201 requires the update; a fetch that ends while the app is stopped does not block the next. */
    @Test
    public void forceUpdateOnlyAboveCurrentVersion() throws Exception {
        ActivityController<MainActivity> c = AppRun.Launch();
        assertFalse(MainActivity.remoteConfigHelper.isForceUpdateRequired());
        // Traced cases: 13201 equals the current version and is not required, 13202 is above it
        // and is required, and -1 is not required.
        long[] remote = {13201, 13202, -1};
        boolean[] required = {false, true, false};
        for (int i = 0; i < remote.length; i++) {
            SettingsTest.RemoteConfig("{\"ver_code_for_force_update\":" + remote[i] + "}");
            // Resuming the helper starts a fetch, and Idle lets it finish before the check.
            MainActivity.remoteConfigHelper.onResume();
            AppRun.Idle(10);
            assertEquals(required[i], MainActivity.remoteConfigHelper.isForceUpdateRequired());
        }
        // The fetch is started, then the activity stops before idling, so the fetch ends in the
        // background. A new value is then set, and the later resume must fetch again.
        MainActivity.remoteConfigHelper.onResume();
        c.pause().stop();
        AppRun.Idle(10); // the fetch completes while the app is in the background
        SettingsTest.RemoteConfig("{\"ver_code_for_force_update\":13202}");
        c.restart().start().resume();
        AppRun.Idle(10);
        assertTrue(MainActivity.remoteConfigHelper.isForceUpdateRequired());
    }
}

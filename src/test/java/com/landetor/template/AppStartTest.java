/*
 * Checks the basic startup path. The launcher intent opens MainActivity behind its loader, and
 * after Continue the loader is gone and both tab labels are on screen.
 */
package com.landetor.template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The launcher starts MainActivity behind the loader; Continue leads to the two tabs. */
    @Test
    public void launcherStartsAppAndContinueShowsBothTabs() {
        MainActivity activity = AppRun.StartAndContinue();
        assertFalse(activity.getLoaderView().isVisible());
        List<String> texts = AppRun.ShownTexts(activity.getWindow().getDecorView());
        // Prints the collected texts so a failing run shows what was on screen.
        System.out.println("First screen: " + texts);
        assertTrue(texts.contains(activity.getString(R.string.ringtones_tab_label)));
        assertTrue(texts.contains(activity.getString(R.string.wallpapers_tab_label)));
    }
}

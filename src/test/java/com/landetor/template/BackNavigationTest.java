/*
 * Walks the Back button through each screen the app can stack up: explore, favorites, a category,
 * search, settings, the wallpapers tab, the bottom-screen native and a dialog. After each step it
 * checks the ringtones header title or the view that should close. The test builds the whole path
 * in one run, so each step depends on the screen the steps before it left. It ends with two backs:
 * the first still has a screen to close, and only the second finishes the activity.
 */
package com.landetor.template;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.landetor.ringtones.custom.views.dialogs.DialogUseWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {

    /**
     * Presses back, idles 300 ms and returns the ringtones header title, which most steps compare
     * against the popular or explore title.
     */
    static String Back(MainActivity a) {
        a.onBackPressed();
        AppRun.Idle(300);
        return ((TextView) a.findViewById(R.id.ringtones_header_title)).getText().toString();
    }

    /**
     * Taps a view by id and idles so that the tap's screen change is done before the next step.
     */
    static void Tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        AppRun.Idle(300);
    }

    /** Back walks explore/favourites/category/search/settings/wallpapers/bottom native/dialog back, then leaves. */
    @Test
    public void backWalksBackThroughTheScreens() {
        MainActivity a = AppRun.StartAndContinue();
        String popular = a.getString(R.string.app_name), explore = a.getString(R.string.ringtones_categories);
        // The first back only closes the entry interstitial, so its title is not checked.
        Back(a);
        Tap(a, R.id.ringtones_footer_explore);
        assertEquals(popular, Back(a));
        Tap(a, R.id.ringtones_footer_favorites);
        assertEquals(popular, Back(a));
        Tap(a, R.id.ringtones_footer_explore);
        PremiumCategoryTest.Row(a, "Classic Tones").performClick();
        AppRun.Idle(300);
        // Back from a category returns to the explore list, not to popular.
        assertEquals(explore, Back(a));
        Tap(a, R.id.ringtones_header_search);
        assertTrue(a.findViewById(R.id.search_header_view).isShown());
        // Search was opened from the explore screen, so closing it leaves the explore title in
        // place.
        assertEquals(explore, Back(a));
        assertFalse(a.findViewById(R.id.search_header_view).isShown());
        Tap(a, R.id.ringtones_header_settings);
        assertTrue(a.settingsView.isShown());
        assertEquals(explore, Back(a));
        assertFalse(a.settingsView.isShown());
        assertEquals(popular, Back(a));
        ViewPager pager = a.findViewById(R.id.viewpager);
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        AppRun.Idle(300);
        assertEquals(1, pager.getCurrentItem());
        // On the wallpapers tab, back switches the pager to the ringtones tab instead of leaving.
        Back(a);
        assertEquals(0, pager.getCurrentItem());
        AdsPlacementTest.SetAsNotif(a);
        View bottom = a.interstitialHelper.getBottomScreenNative();
        assertTrue(bottom.isShown());
        // Back closes the bottom-screen native without changing the screen under it.
        assertEquals(popular, Back(a));
        assertFalse(bottom.isShown());
        Tap(a, R.id.ringtones_header_settings);
        Tap(a, R.id.use_widget);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DialogUseWidget.WIDGET_DIALOG_TAG);
        // The dialog's own back handler must remove the widget dialog fragment.
        d.getDialog().onBackPressed();
        AppRun.Idle(300);
        assertFalse(d.isAdded());
        // Settings is still open from the tap above, so this back closes it and the activity must
        // not finish.
        Back(a);
        assertFalse(a.isFinishing());
        Back(a);
        assertTrue(a.isFinishing());
    }
}

/*
 * Bottom navigation bar for the ringtones screen. Each tap is forwarded to the host's
 * FooterViewInterface. After that, RefreshSelection asks the host for the now-active mode and dims
 * the options that do not match it. The host must set the interface before any tap or OnResume,
 * because the listeners and RefreshSelection use it without a null check. OnResume recomputes the
 * explore dot and the highlight.
 */
package com.landetor.ringtones.custom.views.footerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.helper.utils.Utils;
import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.R;
import com.landetor.template.fragments.RingtonesFragment;

/**
 * Ringtones footer: Popular, Explore, Favorites and More apps. The option of the active mode is
 * highlighted; the explore dot shows while some category is not downloaded.
 */
public class FooterView extends RelativeLayout {

    public interface FooterViewInterface {
        void PopularClicked();
        void ExploreClicked();
        void FavoritesClicked();
        void MoreAppsClicked();
        RingtonesFragment.ACTIVE_MODE_ENUM ReturnActiveState();
    }

    /**
     * Set once by the host; every listener and RefreshSelection read it without a null check.
     */
    private FooterViewInterface footerViewInterface;
    /**
     * Looked up once in the constructor from the inflated layout; exploreNotif is the dot, not a
     * clickable option.
     */
    private final View popular, explore, favorites, exploreNotif;

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ringtones_view_footer, this);
        popular = findViewById(R.id.ringtones_footer_popular);
        explore = findViewById(R.id.ringtones_footer_explore);
        favorites = findViewById(R.id.ringtones_footer_favorites);
        exploreNotif = findViewById(R.id.ringtones_footer_explore_notif);
        popular.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through the public method, so a tap and a call from the host take the
                // same path and both refresh the highlight.
                ActivatePopularOptionExternaly();
            }
        });
        explore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivateExploreOptionExternaly();
            }
        });
        favorites.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                footerViewInterface.FavoritesClicked();
                // Refreshing after the callback lets ReturnActiveState report the mode that the
                // callback just switched to.
                RefreshSelection();
            }
        });
        findViewById(R.id.ringtones_footer_more_apps).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // More apps changes no mode, so no refresh follows.
                footerViewInterface.MoreAppsClicked();
            }
        });
    }

    public void setFooterViewInterface(FooterViewInterface footerViewInterface) {
        this.footerViewInterface = footerViewInterface;
    }

    /**
     * Lets the host switch to Popular as if the user had tapped it, including the highlight
     * refresh.
     */
    public void ActivatePopularOptionExternaly() {
        footerViewInterface.PopularClicked();
        RefreshSelection();
    }

    public void ActivateExploreOptionExternaly() {
        footerViewInterface.ExploreClicked();
        RefreshSelection();
    }

    private void RefreshSelection() {
        RingtonesFragment.ACTIVE_MODE_ENUM mode = footerViewInterface.ReturnActiveState();
        // The active option is drawn at full opacity and the others at 0.6; in FAVORITES_MODE, for
        // example, popular and explore get 0.6 and favorites gets 1.
        popular.setAlpha(mode == RingtonesFragment.ACTIVE_MODE_ENUM.POPULAR_MODE ? 1f : 0.6f);
        // An open category list counts as Explore for highlighting, so Explore stays at full
        // opacity in CATEGORY_RINGTONES_MODE.
        explore.setAlpha(mode == RingtonesFragment.ACTIVE_MODE_ENUM.EXPLORE_MODE || mode == RingtonesFragment.ACTIVE_MODE_ENUM.CATEGORY_RINGTONES_MODE ? 1f : 0.6f);
        favorites.setAlpha(mode == RingtonesFragment.ACTIVE_MODE_ENUM.FAVORITES_MODE ? 1f : 0.6f);
    }

    public void SetupExploreNotifVisibility() {
        boolean notDownloaded = false;
        // ORs over every category, and default categories never count. One non-default category
        // that is not downloaded is enough to show the dot; an empty list leaves it GONE.
        for (CategoryModel c : Utils.ReturnCategoriesList(getContext()))
            notDownloaded |= !c.isDefaultCategory() && !c.isDownloaded();
        exploreNotif.setVisibility(notDownloaded ? VISIBLE : GONE);
    }

    public void OnResume() {
        // The dot and highlight are both recomputed, since downloads or the mode may have changed
        // while the screen was away.
        SetupExploreNotifVisibility();
        RefreshSelection();
    }

    /** Nothing runs in the background here. */
    public void OnPause() {
    }
}

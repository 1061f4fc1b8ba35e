/*
 * Shows the wallpapers page's four footer options and passes each tap to a FooterViewInterface set
 * by the owner. Popular, Explore and Favorites are mutually exclusive: tapping one dims the other
 * two to half opacity before the matching callback runs. More apps only fires its callback and
 * leaves the highlight as it is. The two Activate methods simulate a tap, so code outside the view
 * goes through the same highlight-then-callback path as a user tap.
 */
package com.landetor.wallpapers.custom.views.footerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.landetor.template.R;
import com.landetor.template.fragments.WallpapersFragment;

/**
 * Footer of the wallpapers page: Popular, Explore, Favorites and More apps. The chosen one of the
 * first three is shown at full opacity.
 */
public class FooterViewWallpapers extends RelativeLayout {

    /**
     * The owner implements this to react to footer taps; a tap calls exactly one of the four click
     * methods.
     */
    public interface FooterViewInterface {
        void PopularClicked();
        void ExploreClicked();
        void FavoritesClicked();
        void MoreAppsClicked();
        WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM ReturnActiveState();
    }

    /**
     * Null until setFooterViewInterface is called, and every click dereferences it, so the owner
     * must set it before the footer can be tapped.
     */
    FooterViewInterface footerViewInterface;
    View popularBtn, exploreBtn, favoritesBtn;

    public FooterViewWallpapers(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.wallpapers_footer_view, this);
        popularBtn = findViewById(R.id.wallpapers_footer_popular);
        exploreBtn = findViewById(R.id.wallpapers_footer_explore);
        favoritesBtn = findViewById(R.id.wallpapers_footer_favorites);
        // Popular starts highlighted, at alpha 1 with the others at 0.5. This runs before any
        // listener is attached, so no callback fires for the initial state.
        SetActiveOption(popularBtn);

        // A single listener serves all four buttons and tells them apart by identity. Any view
        // other than the three option buttons falls through to the More apps branch.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == popularBtn) {
                    SetActiveOption(view);
                    footerViewInterface.PopularClicked();
                } else if (view == exploreBtn) {
                    SetActiveOption(view);
                    footerViewInterface.ExploreClicked();
                } else if (view == favoritesBtn) {
                    SetActiveOption(view);
                    footerViewInterface.FavoritesClicked();
                } else {
                    // More apps skips SetActiveOption, so the previous option stays highlighted.
                    footerViewInterface.MoreAppsClicked();
                }
            }
        };
        popularBtn.setOnClickListener(clickListener);
        exploreBtn.setOnClickListener(clickListener);
        favoritesBtn.setOnClickListener(clickListener);
        findViewById(R.id.wallpapers_footer_more_apps).setOnClickListener(clickListener);
    }

    public void setFooterViewInterface(FooterViewInterface footerViewInterface) {
        this.footerViewInterface = footerViewInterface;
    }

    /**
     * Sets alpha 1 on the view that matches by reference and 0.5 on the rest. If the view passed
     * in is none of the three, all three are dimmed.
     */
    private void SetActiveOption(View active) {
        for (View view : new View[]{popularBtn, exploreBtn, favoritesBtn})
            view.setAlpha(view == active ? 1f : 0.5f);
    }

    /**
     * performClick runs the shared listener, so the highlight changes and PopularClicked fires
     * just as for a real tap.
     */
    public void ActivatePopularOptionExternaly() {
        popularBtn.performClick();
    }

    public void ActivateExploreOptionExternaly() {
        exploreBtn.performClick();
    }
}

/*
 * Draws the wallpapers page header and updates its back button and title to match the mode it is
 * given. Taps on back, settings and search go to a HeaderInterfaceWallpapers set by the owner. The
 * title text also comes from that interface: the last opened category name in category mode, or
 * the last used wallpaper name in preview. activeMode lets SetHeaderMode skip repeated calls for
 * the same mode. SetPreviewMode clears activeMode, so the next SetHeaderMode always redraws the
 * header.
 */
package com.landetor.wallpapers.custom.views.headerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landetor.template.MainActivity;
import com.landetor.template.R;
import com.landetor.template.fragments.WallpapersFragment;

/**
 * Header of the wallpapers page: back, title, search and settings. The title follows the mode of
 * WallpapersFragment, or names the wallpaper while its preview is open.
 */
public class HeaderViewWallpapers extends RelativeLayout {

    /**
     * The owner's callbacks, plus the source of the names the title shows.
     */
    public interface HeaderInterfaceWallpapers {
        void BackClicked();
        void SettingsClicked();
        void SearchClicked();
        String returnLastOpenedCategoryName();
        String returnLastUsedWallpaperName();
        String returnLastSearchedWallpaperName();
        MainActivity retunMainActivity();
    }

    /**
     * Must be set before any tap or before a mode that reads a name from it.
     */
    HeaderInterfaceWallpapers headerInterface;
    View backBtn;
    TextView title;
    /**
     * The mode last applied. It is null both before the first SetHeaderMode and after
     * SetPreviewMode.
     */
    WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM activeMode;

    public HeaderViewWallpapers(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.wallpapers_header_view, this);
        backBtn = findViewById(R.id.wallpapers_header_back);
        title = findViewById(R.id.wallpapers_header_title);
        // Hidden at start, which matches the popular mode that has no way back.
        backBtn.setVisibility(INVISIBLE);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is matched by reference and settings by id. Any other view this listener is
                // attached to, here only search, falls to SearchClicked.
                if (view == backBtn)
                    headerInterface.BackClicked();
                else if (view.getId() == R.id.wallpapers_header_settings)
                    headerInterface.SettingsClicked();
                else
                    headerInterface.SearchClicked();
            }
        };
        backBtn.setOnClickListener(clickListener);
        findViewById(R.id.wallpapers_header_settings).setOnClickListener(clickListener);
        findViewById(R.id.wallpapers_header_search).setOnClickListener(clickListener);
    }

    public void setHeaderInterface(HeaderInterfaceWallpapers headerInterface) {
        this.headerInterface = headerInterface;
    }

    /**
     * With force false, calling again with the current mode is a no-op. force redraws anyway, for
     * example to refresh the category title when the mode stays the same but the category has
     * changed.
     */
    public void SetHeaderMode(WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM mode, boolean force) {
        if (mode == activeMode && !force)
            return;
        activeMode = mode;
        try {
            // Back is hidden only in POPULAR_MODE and shown in every other mode.
            backBtn.setVisibility(mode == WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM.POPULAR_MODE ? INVISIBLE : VISIBLE);
            // Category mode shows the interface's last category name, favorites mode shows a fixed
            // string, and every other mode shows the app name.
            if (mode == WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM.WALLPAPERS_CATEGORY_MODE)
                title.setText(headerInterface.returnLastOpenedCategoryName());
            else if (mode == WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM.FAVORITES_MODE)
                title.setText(R.string.wallpapers_favorites);
            else
                title.setText(R.string.app_name);
        } catch (Exception e) {
        }
    }

    /** Called by WallpapersFragment when it opens the preview of lastUsedWallpaperItem. */
    public void SetPreviewMode() {
        // Null never equals a mode, so the SetHeaderMode call that leaves the preview redraws the
        // header even without force.
        activeMode = null;
        backBtn.setVisibility(VISIBLE);
        title.setText(headerInterface.returnLastUsedWallpaperName());
    }
}

/*
 * Top bar for the ringtones screen. Taps on back, settings and search are passed to the host's
 * HeaderInterface. SetHeaderMode shows or hides back and picks the title for the given mode. For
 * an open category the title comes from the host; every other mode uses a fixed string. The host
 * must set the interface before any tap or any call to SetHeaderMode in category mode, because
 * those paths use it without a null check.
 */
package com.landetor.ringtones.custom.views.headerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landetor.template.MainActivity;
import com.landetor.template.R;
import com.landetor.template.fragments.RingtonesFragment;

/**
 * Ringtones header: back (outside popular), the title of the mode, search and settings.
 */
public class HeaderView extends RelativeLayout {

    public interface HeaderInterface {
        void BackClicked();
        void SettingsClicked();
        void SearchClicked();
        String returnLastOpenedCategoryName();
        String returnLastUsedRingtoneName();
        String returnLastSearchedRingtoneName();
        MainActivity retunMainActivity();
    }

    /**
     * Set by the host through setHeaderInterface; the listeners and SetHeaderMode read it
     * directly.
     */
    private HeaderInterface headerInterface;
    private final View back;
    private final TextView title;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ringtones_view_header, this);
        back = findViewById(R.id.ringtones_header_back);
        title = findViewById(R.id.ringtones_header_title);
        // Hidden until SetHeaderMode is called with a mode other than popular.
        back.setVisibility(INVISIBLE);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fails if no interface has been set, since the field is read without a check.
                headerInterface.BackClicked();
            }
        });
        findViewById(R.id.ringtones_header_settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                headerInterface.SettingsClicked();
            }
        });
        findViewById(R.id.ringtones_header_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                headerInterface.SearchClicked();
            }
        });
    }

    public void setHeaderInterface(HeaderInterface headerInterface) {
        this.headerInterface = headerInterface;
    }

    /** The title is always set again, since the same mode can show another category. */
    public void SetHeaderMode(RingtonesFragment.ACTIVE_MODE_ENUM activeMode, boolean force) {
        // Back is hidden only in popular mode; INVISIBLE rather than GONE keeps its space in the
        // layout.
        back.setVisibility(activeMode == RingtonesFragment.ACTIVE_MODE_ENUM.POPULAR_MODE ? INVISIBLE : VISIBLE);
        // Only category mode asks the host for text; favorites and explore use fixed strings, and
        // any other mode, popular included, shows the app name.
        if (activeMode == RingtonesFragment.ACTIVE_MODE_ENUM.CATEGORY_RINGTONES_MODE)
            title.setText(headerInterface.returnLastOpenedCategoryName());
        else if (activeMode == RingtonesFragment.ACTIVE_MODE_ENUM.FAVORITES_MODE)
            title.setText(R.string.ringtones_favorites);
        else if (activeMode == RingtonesFragment.ACTIVE_MODE_ENUM.EXPLORE_MODE)
            title.setText(R.string.ringtones_categories);
        else
            title.setText(R.string.app_name);
    }
}

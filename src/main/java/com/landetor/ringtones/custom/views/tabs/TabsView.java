/*
 * A vertical LinearLayout that stacks an icon above white label text, both centred. SetTabIcon and
 * SetTabLabel fill them in any order after construction.
 */
package com.landetor.ringtones.custom.views.tabs;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Custom tab: icon above its label.
 */
public class TabsView extends LinearLayout {

    private final ImageView icon;
    private final TextView label;

    public TabsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        label = new TextView(context);
        // White label text, set in code with no theme lookup.
        label.setTextColor(0xFFFFFFFF);
        addView(icon);
        addView(label);
    }

    public void SetTabLabel(String text) {
        label.setText(text);
    }

    public void SetTabIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
    }
}

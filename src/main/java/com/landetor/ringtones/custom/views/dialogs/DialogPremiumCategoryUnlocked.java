/*
 * A plain confirmation dialog: the factory stores its String argument, and BindDialog sets the
 * fixed unlocked title and message and one OK button that dismisses.
 */
package com.landetor.ringtones.custom.views.dialogs;

import com.landetor.template.R;

/** Tells the user the premium category is unlocked and its download has started. */
public class DialogPremiumCategoryUnlocked extends ParrentClassDialog {

    public static final String PREMIUM_CATEGORY_DIALOG_UNLOCKED_TAG = "PREMIUM_CATEGORY_DIALOG_UNLOCKED_TAG";

    public static DialogPremiumCategoryUnlocked newInstance(String unused){
        return WithArgument(new DialogPremiumCategoryUnlocked(), unused);
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(R.string.dialog_unlocked_title);
        messageTv.setText(R.string.dialog_unlocked_message);
        ShowButton(positiveBtn, android.R.string.ok, DismissListener());
    }
}

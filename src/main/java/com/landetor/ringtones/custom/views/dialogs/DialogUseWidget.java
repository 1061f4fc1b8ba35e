/*
 * Shows fixed widget instructions with a title, a message and one OK button that dismisses.
 */
package com.landetor.ringtones.custom.views.dialogs;

import com.landetor.template.R;

/** Explains how to add the home screen widget. */
public class DialogUseWidget extends ParrentClassDialog {

    public static final String WIDGET_DIALOG_TAG = "WIDGET_DIALOG_TAG";

    public static DialogUseWidget newInstance(String unused){
        return WithArgument(new DialogUseWidget(), unused);
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(R.string.dialog_widget_title);
        messageTv.setText(R.string.dialog_widget_message);
        ShowButton(positiveBtn, android.R.string.ok, DismissListener());
    }
}

/*
 * Tells the user that the CategoryModel given to newInstance is still downloading. It shows the
 * category name as title, a formatted wait message and an OK button that dismisses.
 */
package com.landetor.ringtones.custom.views.dialogs;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.R;

public class DialogPleaseWaitDownloadFinish extends ParrentClassDialog {

    public static final String WAIT_DOWNLOAD_DIALOG_TAG = "WAIT_DOWNLOAD_DIALOG_TAG";

    public static DialogPleaseWaitDownloadFinish newInstance(CategoryModel categoryModel){
        return WithArgument(new DialogPleaseWaitDownloadFinish(), categoryModel);
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(getCategoryName());
        messageTv.setText(getString(R.string.dialog_wait_download_message, getCategoryName()));
        ShowButton(positiveBtn, android.R.string.ok, DismissListener());
    }
}

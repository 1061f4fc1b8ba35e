/*
 * Tells the user that a category download failed, with the category's name in the message and a
 * single OK button that only closes the dialog; no callback is involved.
 */
package com.landetor.ringtones.custom.views.dialogs;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.R;

public class DialogDownloadFailed extends ParrentClassDialog {

    public static final String DOWNLOAD_FAILED_DIALOG_TAG = "DOWNLOAD_FAILED_DIALOG_TAG";

    public static DialogDownloadFailed newInstance(CategoryModel categoryModel){
        return WithArgument(new DialogDownloadFailed(), categoryModel);
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(R.string.dialog_download_failed_title);
        messageTv.setText(getString(R.string.dialog_download_failed_message, getCategoryName()));
        ShowButton(positiveBtn, android.R.string.ok, DismissListener());
    }
}

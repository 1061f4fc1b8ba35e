/*
 * Reports lack of storage for the CategoryModel passed to newInstance. The message is formatted
 * with that category's name in the current locale, and a single OK button dismisses.
 */
package com.landetor.ringtones.custom.views.dialogs;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.R;

public class DialogNotEnoughStorage extends ParrentClassDialog {

    public static final String NOT_ENOUGH_STORAGE_DIALOG_TAG = "NOT_ENOUGH_STORAGE_DIALOG_TAG";

    public static DialogNotEnoughStorage newInstance(CategoryModel categoryModel){
        return WithArgument(new DialogNotEnoughStorage(), categoryModel);
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(R.string.dialog_storage_title);
        messageTv.setText(getString(R.string.dialog_storage_message, getCategoryName()));
        ShowButton(positiveBtn, android.R.string.ok, DismissListener());
    }
}

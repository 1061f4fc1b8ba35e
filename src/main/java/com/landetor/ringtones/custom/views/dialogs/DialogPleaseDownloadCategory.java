/*
 * Asks the user to download the CategoryModel given to newInstance. The title and message both use
 * the category's localized name. Cancel only dismisses. Download passes the category to the host's
 * callback and then dismisses.
 */
package com.landetor.ringtones.custom.views.dialogs;

import android.view.View;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.R;

/** Asks to download a category before it can be opened. */
public class DialogPleaseDownloadCategory extends ParrentClassDialog {

    public static final String DOWNLOAD_DIALOG_TAG = "DOWNLOAD_DIALOG_TAG";

    public interface PleaseDownloadCategoryInterface {
        void DownloadCategoryClicked(CategoryModel categoryModel);
    }

    /**
     * Not kept in the arguments Bundle, so it is lost if the fragment is recreated and must be set
     * again by the host.
     */
    PleaseDownloadCategoryInterface pleaseDownloadCategoryInterface;

    public static DialogPleaseDownloadCategory newInstance(CategoryModel categoryModel){
        return WithArgument(new DialogPleaseDownloadCategory(), categoryModel);
    }

    public void setPleaseDownloadCategoryInterface(PleaseDownloadCategoryInterface pleaseDownloadCategoryInterface){
        this.pleaseDownloadCategoryInterface = pleaseDownloadCategoryInterface;
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(getCategoryName());
        messageTv.setText(getString(R.string.dialog_please_download_message, getCategoryName()));
        ShowButton(negativeBtn, android.R.string.cancel, DismissListener());
        ShowButton(positiveBtn, R.string.dialog_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the click does nothing but close the dialog. The category
                // passed on is read back from the arguments through getCategory.
                if(pleaseDownloadCategoryInterface != null)
                    pleaseDownloadCategoryInterface.DownloadCategoryClicked(getCategory());
                dismissAllowingStateLoss();
            }
        });
    }
}

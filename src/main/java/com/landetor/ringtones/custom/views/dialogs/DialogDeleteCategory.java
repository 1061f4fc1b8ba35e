/*
 * Delete confirmation built on ParrentClassDialog: the category travels as the dialog's argument,
 * and the caller registers a DeleteCategoryInterface that carries out the deletion. The cancel
 * button only closes the dialog.
 */
package com.landetor.ringtones.custom.views.dialogs;

import android.view.View;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.R;

/** Confirms deleting a downloaded category (offered once; MainActivity stores the seen key). */
public class DialogDeleteCategory extends ParrentClassDialog {

    public static final String DELETE_DIALOG_TAG = "DELETE_DIALOG_TAG";
    public static final String KEY_DELETE_DIALOG_SEEN_BY_USER = "KEY_DELETE_DIALOG_SEEN_BY_USER";

    public interface DeleteCategoryInterface {
        void DeleteCategoryClicked(CategoryModel categoryModel);
    }

    /**
     * Not stored with the arguments; while it is null, the delete button only closes the dialog.
     */
    DeleteCategoryInterface deleteCategoryInterface;

    public static DialogDeleteCategory newInstance(CategoryModel categoryModel){
        return WithArgument(new DialogDeleteCategory(), categoryModel);
    }

    public void setDeleteCategoryInterface(DeleteCategoryInterface deleteCategoryInterface){
        this.deleteCategoryInterface = deleteCategoryInterface;
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(R.string.dialog_delete_title);
        messageTv.setText(getString(R.string.dialog_delete_message, getCategoryName()));
        ShowButton(negativeBtn, android.R.string.cancel, DismissListener());
        ShowButton(positiveBtn, R.string.dialog_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog is dismissed and receives the category taken
                // from the arguments.
                if(deleteCategoryInterface != null)
                    deleteCategoryInterface.DeleteCategoryClicked(getCategory());
                dismissAllowingStateLoss();
            }
        });
    }
}

/*
 * Uses ParrentClassDialog's title, message and two buttons. Only the positive button reports back,
 * through the registered callback, to start the next rating step.
 */
package com.landetor.ringtones.custom.views.dialogs;

import android.view.View;

import com.landetor.template.R;

/** First rate step: Yes opens the second step, No just closes. */
public class DialogDoYouLikeApp extends ParrentClassDialog {

    public static final String DO_YOU_LIKE_APP_DIALOG_TAG = "DO_YOU_LIKE_APP_DIALOG_TAG";

    public interface DialogInterface {
        void OpenSecondRateDialog();
    }

    DialogInterface dialogInterface;

    public static DialogDoYouLikeApp newInstance(String unused){
        return WithArgument(new DialogDoYouLikeApp(), unused);
    }

    public void setDialogInterface(DialogInterface dialogInterface){
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(R.string.dialog_like_app_title);
        messageTv.setText(R.string.dialog_like_app_message);
        ShowButton(negativeBtn, R.string.dialog_no, DismissListener());
        ShowButton(positiveBtn, R.string.dialog_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog before requesting the second one, so this step is already
                // closing when the next is asked for.
                dismissAllowingStateLoss();
                // With no callback registered, Yes only closes the dialog.
                if(dialogInterface != null)
                    dialogInterface.OpenSecondRateDialog();
            }
        });
    }
}

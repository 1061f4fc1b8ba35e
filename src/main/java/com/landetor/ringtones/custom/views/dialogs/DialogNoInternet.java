/*
 * Shows the no-connection message with two buttons. Cancel only dismisses. The Wi-Fi settings
 * button calls the host's GoToWifi callback, if one was set, and then dismisses.
 */
package com.landetor.ringtones.custom.views.dialogs;

import android.view.View;

import com.landetor.template.R;

/** No connection: the Wi-Fi button forwards to GoToWifi. */
public class DialogNoInternet extends ParrentClassDialog {

    public static final String NO_INTERNET_DIALOG_TAG = "NO_INTERNET_DIALOG_TAG";

    public interface DialogInterface {
        void GoToWifi();
    }

    /**
     * The host sets this through setDialogInterface after newInstance. It is a plain field, so it
     * is not restored when the system recreates the fragment, and in that case it stays null.
     */
    DialogInterface dialogInterface;

    public static DialogNoInternet newInstance(String unused){
        return WithArgument(new DialogNoInternet(), unused);
    }

    public void setDialogInterface(DialogInterface dialogInterface){
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(R.string.dialog_no_internet_title);
        messageTv.setText(R.string.dialog_no_internet_message);
        ShowButton(negativeBtn, android.R.string.cancel, DismissListener());
        ShowButton(positiveBtn, R.string.dialog_wifi_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogInterface != null)
                    dialogInterface.GoToWifi();
                // Runs whether or not a callback was set, so this button always closes the dialog.
                dismissAllowingStateLoss();
            }
        });
    }
}

/*
 * Shows a non-cancelable update prompt. The factory stores its String argument and turns off
 * cancel, so back presses and outside touches do not close the dialog. BindDialog sets the title
 * and message and adds one positive button. That button opens the store listing for the running
 * app's own package.
 */
package com.landetor.ringtones.custom.views.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.landetor.template.R;

/** Not cancelable: the only way on is the store listing of this app. */
public class DialogForceUpdate extends ParrentClassDialog {

    public static final String FORCE_UPDATE_DIALOG_TAG = "FORCE_UPDATE_DIALOG_TAG";

    public static DialogForceUpdate newInstance(String unused){
        DialogForceUpdate dialog = WithArgument(new DialogForceUpdate(), unused);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(R.string.dialog_update_title);
        messageTv.setText(R.string.dialog_update_message);
        ShowButton(positiveBtn, R.string.dialog_update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's own package id becomes the query, so a package named a.b opens
                // details?id=a.b.
                String packageName = requireContext().getPackageName();
                try {
                    // The market: scheme is tried first, so a store app on the device handles the
                    // listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                }
                catch (Exception e){
                    // If no activity handles the market: URI, startActivity throws
                    // ActivityNotFoundException, and the same listing is tried again as an https
                    // web page.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    catch (Exception e1){

                    }
                }
            }
        });
    }
}

/*
 * Runs a two-state prompt for unlocking the CategoryModel argument. In the first state, Watch
 * video asks the host whether a rewarded video is ready. If it is, the host plays it and the
 * dialog closes. If not, the same dialog switches to a "video not ready" message, and its positive
 * button now leads to Wi-Fi settings. All three callbacks go through the DialogInterface that the
 * host sets after newInstance.
 */
package com.landetor.ringtones.custom.views.dialogs;

import android.view.View;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.R;

/**
 * Offers a rewarded video to unlock a premium category. When the video is not ready the dialog
 * switches to a "check your connection" state with a Wi-Fi settings button.
 */
public class DialogPremiumCategory extends ParrentClassDialog {

    public static final String PREMIUM_CATEGORY_DIALOG_TAG = "PREMIUM_CATEGORY_DIALOG_TAG";

    public interface DialogInterface {
        void GoToWifi();
        void WatchVideo();
        boolean isRewardedVideoReady();
    }

    /**
     * A plain field, so it is null after the system recreates the fragment until the host sets it
     * again.
     */
    DialogInterface dialogInterface;

    public static DialogPremiumCategory newInstance(CategoryModel categoryModel){
        return WithArgument(new DialogPremiumCategory(), categoryModel);
    }

    public void setDialogInterface(DialogInterface dialogInterface){
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void BindDialog() {
        titleTv.setText(R.string.dialog_premium_title);
        messageTv.setText(getString(R.string.dialog_premium_message, getCategoryName()));
        ShowButton(negativeBtn, android.R.string.cancel, DismissListener());
        ShowButton(positiveBtn, R.string.dialog_watch_video, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback this click is ignored and the dialog stays open, unlike every
                // other button in these dialogs.
                if(dialogInterface == null)
                    return;
                // Readiness is checked on each click, so a video that loads while the dialog is
                // open is picked up on the next tap.
                if(dialogInterface.isRewardedVideoReady()){
                    dialogInterface.WatchVideo();
                    dismissAllowingStateLoss();
                }
                else {
                    ShowVideoNotReady();
                }
            }
        });
    }

    /**
     * Reuses the same positive button: ShowButton replaces its label and listener, so a second tap
     * goes to Wi-Fi settings instead of retrying the video. Cancel keeps its dismiss listener.
     */
    private void ShowVideoNotReady(){
        messageTv.setText(R.string.dialog_video_not_ready);
        ShowButton(positiveBtn, R.string.dialog_wifi_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogInterface != null)
                    dialogInterface.GoToWifi();
                dismissAllowingStateLoss();
            }
        });
    }
}

package com.landetor.ringtones.custom.views.dialogs;

import android.view.Gravity;

/**
 * Second rate step. The app rates through the store directly, so this dialog is not shown; MainActivity
 * still moves it to the top while a keyboard is up and back to the centre afterwards.
 */
public class DialogRateApp extends ParrentClassDialog {

    public static final String RATE_DIALOG_TAG = "RATE_DIALOG_TAG";
    public static final String KEY_USER_FINISHED_WITH_RATE_PROCESS = "KEY_USER_FINISHED_WITH_RATE_PROCESS";

    public void SetTopParams(){
        SetGravity(Gravity.TOP);
    }

    public void SetCenterParams(){
        SetGravity(Gravity.CENTER);
    }

    private void SetGravity(int gravity){
        try {
            getDialog().getWindow().setGravity(gravity);
        }
        catch (Exception e){

        }
    }
}

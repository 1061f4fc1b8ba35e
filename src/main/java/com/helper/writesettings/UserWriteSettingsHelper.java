package com.helper.writesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.landetor.template.R;

/**
 * WRITE_SETTINGS gate for setting ringtones: checks the access and explains it before sending the
 * user to the system screen that grants it.
 */
public class UserWriteSettingsHelper {
    private Activity activity;
    private boolean writeSettingsGranted;

    public UserWriteSettingsHelper(Activity activity) {
        this.activity = activity;
        setWriteSettingsCurrentState();
    }

    public boolean doesAppHasWritePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(activity);
        return true;
    }

    /** whatWasClickedLast is one of MainActivity.s*ClikedLast; the user repeats that action once access is granted. */
    public void ShowExplenationDialogForRequest(String whatWasClickedLast) {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.write_settings_dialog_title)
                    .setMessage(R.string.write_settings_dialog_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } catch (Exception e) {
        }
    }

    /** Records the current access state (called on resume, e.g. when back from the settings screen). */
    public void setWriteSettingsCurrentState() {
        writeSettingsGranted = doesAppHasWritePermissions();
    }
}

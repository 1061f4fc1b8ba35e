/*
 * Manages runtime permissions for storage, contacts and post-notifications from one activity.
 * Request counts and a past-refusal flag are stored in the default SharedPreferences under keys
 * built from the request code, so the choice of dialog survives restarts. RequestUserPermission
 * chooses between the system permission prompt, an explanation dialog that then shows the prompt,
 * and a dialog that opens the app's settings screen. Results of system prompts and of the settings
 * screen come back to the activity under the same request codes. explanationDialogShown is true
 * while one of this helper's dialogs is showing.
 */
package com.helper.userpermissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.landetor.template.R;

public class UserPermisionsHelper {

    public static final int sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST = 2000;
    public static final int sPERMISSIONS_READ_CONTACTS_REQUEST_CONST = 2001;
    public static final int sPERMISSIONS_POST_NOTIFICATIONS_CONST = 2002;
    public static final String permission_req_num_prefix_key = "permission_req_num_prefix_key";
    SharedPreferences sp;
    /**
     * Set to true right after either dialog is shown and reset to false in its dismiss listener,
     * so callers can avoid stacking a second prompt.
     */
    boolean explanationDialogShown = false;
    /**
     * The request code is appended to this prefix, so storage (2000) and contacts (2001) each keep
     * their own refusal flag.
     */
    private String SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX = "SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX";

    private final String userPermissionNotFound = "USER_PERMISSION_NOT_FOUND";
    private Activity activityInstance;


    public UserPermisionsHelper(Activity activityInstance) {
        this.activityInstance = activityInstance;
        sp = PreferenceManager.getDefaultSharedPreferences(activityInstance);
    }

    public boolean isExplanationDialogShown() {
        return explanationDialogShown;
    }

    public void setExplanationDialogShown(boolean explanationDialogShown) {
        this.explanationDialogShown = explanationDialogShown;
    }

    /**
     * Stops early when already allowed (always the case below API 33) or when two attempts are
     * already counted, so the attempt counter only advances on API 33 and later.
     */
    public void requestNotificationPermissionIfRequired() {
        if (isPostNotificationAllowed())
            return;

        if (maxNumberForPermissionRequestsReached(sPERMISSIONS_POST_NOTIFICATIONS_CONST, 2))
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activityInstance.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, sPERMISSIONS_POST_NOTIFICATIONS_CONST);
        }
    }

    /**
     * Below API 33 notifications need no runtime grant, so this reports them as allowed.
     */
    boolean isPostNotificationAllowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return true;

        return ActivityCompat.checkSelfPermission(activityInstance, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The counter is raised before the caller shows a prompt, so it counts attempts rather than
     * answers. Example with max 2: the first call reads 0, stores 1 and returns false; the second
     * reads 1 and stores 2; the third reads 2 and returns true without writing. The key is the
     * prefix plus the ID, for example "permission_req_num_prefix_key2002".
     */
    private boolean maxNumberForPermissionRequestsReached(int permissionId, int maxRequestAllowed) {
        int requestedTimes = sp.getInt(permission_req_num_prefix_key + permissionId, 0);
        if (requestedTimes >= maxRequestAllowed)
            return true;
        sp.edit().putInt(permission_req_num_prefix_key + permissionId, ++requestedTimes).apply();
        return false;
    }

    /**
     * From API 29 on, the storage code counts as granted. Unknown codes return false, and the
     * contacts code checks WRITE_CONTACTS on every API.
     */
    public boolean CheckIfUserPermmisionGranted(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && requestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)
            return true;

        String userPermission;

        if (requestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)
            userPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        else if (requestCode == sPERMISSIONS_READ_CONTACTS_REQUEST_CONST)
            userPermission = Manifest.permission.WRITE_CONTACTS;
        else userPermission = userPermissionNotFound;

        if (userPermission.equals(userPermissionNotFound)) {
            return false;
        }

        return ContextCompat.checkSelfPermission(activityInstance,
                userPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unknown request codes return without any dialog. For the storage code, lastClicked chooses
     * the explanation text and must be non-null, since equals is called on it.
     */
    public void RequestUserPermission(int requestCode, String lastClicked) {
        Log.i("save_img_tag", "RequestUserPermission  ");
        String userPermission;

        if (requestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            Log.i("save_img_tag", "RequestUserPermission  sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST ");
            userPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (requestCode == sPERMISSIONS_READ_CONTACTS_REQUEST_CONST)
            userPermission = Manifest.permission.WRITE_CONTACTS;
        else userPermission = userPermissionNotFound;

        if (userPermission.equals(userPermissionNotFound)) {
            Log.i("save_img_tag", "RequestUserPermission  userPermissionNotFound ");
            return;
        }

        // Android returns true here after the user has denied once without choosing "don't ask
        // again"; the refusal is recorded so later calls can tell a first request from a permanent
        // denial.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activityInstance,
                userPermission)) {
            Log.i("save_img_tag", "RequestUserPermission  shouldShowRequestPermissionRationale ");
            sp.edit().putBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX + Integer.toString(requestCode), true).apply();
            ShowBackupDialogIfUserRefused(userPermission, requestCode, lastClicked);
            //user dont allowed access the first time
        } else {
            // When the rationale check is false, the stored flag separates a never-asked
            // permission from one denied permanently, where the system prompt would no longer
            // appear.
            if (!sp.getBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX + Integer.toString(requestCode), false)) {
                //other way system dont know if user allowed or not, because it is the first
                //get permission try
                Log.i("save_img_tag", "RequestUserPermission dont have a key SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX ");
                ShowSystemDialogForPermission(userPermission, requestCode);
            } else {
                //in the past user refused permission, show backup dialog asking the second time
                Log.i("save_img_tag", "RequestUserPermission  SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX ");
                ShowBackupDialogIfNotShownAgainChoosen(requestCode);
            }

        }
    }

    /**
     * The grant result is delivered to the activity's onRequestPermissionsResult under this
     * request code.
     */
    private void ShowSystemDialogForPermission(String userPermission, int requestCode) {
        Log.i("save_img_tag", "ShowSystemDialogForPermission userPermission " + userPermission);
        Log.i("save_img_tag", "ShowSystemDialogForPermission requestCode " + requestCode);
        ActivityCompat.requestPermissions(activityInstance, new String[]{userPermission},
                requestCode);
    }

    /**
     * Builds the explanation text from the request code and the last tapped action, then shows a
     * dialog whose OK button opens the system prompt. For contacts the text does not depend on
     * lastClicked.
     */
    private void ShowBackupDialogIfUserRefused(final String userPermission, final int requestCode, String lastClicked) {
        Log.i("save_img_tag", "ShowBackupDialogIfUserRefused");
        String backupText = "";
        if (requestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            if (lastClicked.equals("sSaveWallaperClikedLast")) {
                Log.i("save_img_tag", "ShowBackupDialogIfUserRefused sSaveWallaperClikedLast");
                backupText = activityInstance.getString(R.string.write_external_storage_save_wallapper)
                        .replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name)) + "\n" +
                        activityInstance.getString(R.string.please_tap_allow);
            } else if (lastClicked.equals("sRingtoneClikedLast")) {
                backupText = activityInstance.getString(R.string.write_external_storage_permission_ringtone)
                        .replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name)) + "\n" +
                        activityInstance.getString(R.string.please_tap_allow);
            } else if (lastClicked.equals("sContactRingtoneClikedLast")) {
                backupText = activityInstance.getString(R.string.write_external_storage_permission_contact_ringtone)
                        .replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name)) + "\n" +
                        activityInstance.getString(R.string.please_tap_allow);
            } else if (lastClicked.equals("sSmsNotificationClikedLast")) {
                backupText = activityInstance.getString(R.string.write_external_storage_permission_sms_notif)
                        .replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name)) + "\n" +
                        activityInstance.getString(R.string.please_tap_allow);
            } else if (lastClicked.equals("sAlarmToneClikedLast")) {
                backupText = activityInstance.getString(R.string.write_external_storage_permission_alarm)
                        .replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name)) + "\n" +
                        activityInstance.getString(R.string.please_tap_allow);
            } else {
                // An unrecognised lastClicked tag shows no dialog and leaves
                // explanationDialogShown unchanged, even though the refusal flag was already saved
                // by the caller.
                return;
            }
        } else if (requestCode == sPERMISSIONS_READ_CONTACTS_REQUEST_CONST) {
            backupText = activityInstance.getString(R.string.read_contacts_permission_contact_ringtone)
                    .replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name)) + "\n" +
                    activityInstance.getString(R.string.please_tap_allow);
        }


        new AlertDialog.Builder(activityInstance, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setExplanationDialogShown(false);
                    }
                })
                .setTitle(activityInstance.getString(R.string.permission_required))
                .setMessage(backupText)
                .setNegativeButton(activityInstance.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                //positive pressed proceed ok
                .setPositiveButton(activityInstance.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same permission and request code, so the result returns through
                        // the same path as a direct request.
                        ShowSystemDialogForPermission(userPermission, requestCode);
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();

        // Set after show(); dismissing by either button or by cancel runs the listener above and
        // clears the flag.
        setExplanationDialogShown(true);
    }

    /**
     * Used once the system will no longer prompt, so the only way to grant is the app's settings
     * screen. For request codes other than storage and contacts, the message stays empty.
     */
    private void ShowBackupDialogIfNotShownAgainChoosen(final int requestCode) {

        String backupText = "";
        if (requestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)
            backupText = activityInstance.getString(R.string.permission_denial_of_write_external_storage_message)
                    .replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
        else if (requestCode == sPERMISSIONS_READ_CONTACTS_REQUEST_CONST)
            backupText = activityInstance.getString(R.string.permission_denial_of_read_contacts_message)
                    .replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));

        new AlertDialog.Builder(activityInstance, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setExplanationDialogShown(false);
                    }
                })
                .setTitle(activityInstance.getString(R.string.permission_required))
                .setMessage(backupText)
                .setNegativeButton(activityInstance.getString(R.string.not_now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                //positive pressed proceed ok
                .setPositiveButton(activityInstance.getString(R.string.open_settings),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                try {
                                    // The "package:" URI opens the details screen of this app
                                    // rather than the general settings list.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + activityInstance.getPackageName()));

                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Started for result with the request code, so the activity
                                    // gets onActivityResult under that code after returning from
                                    // settings and can check the grant again; if no activity can
                                    // handle the intent, the exception is ignored and the dialog
                                    // still closes.
                                    activityInstance.startActivityForResult(intent, requestCode);

                                } catch (Exception ex) {

                                }


                                dialog.dismiss();
                            }
                        })
                .setIcon(R.mipmap.ic_launcher)
                .show();

        setExplanationDialogShown(true);
    }
}

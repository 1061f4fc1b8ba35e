/*
 * Settings panel that inflates its layout, forwards each row's click to a host-supplied
 * SettingsViewInterface, and shows or hides the rate and manage-consent rows according to app-wide
 * state. The rate row is evaluated in init and again on every visibility change, and the consent
 * row only on visibility changes, so both reflect the state at the moment the panel is shown. The
 * interface is read at click time, so setSettingsViewInterface must run before the user can tap a
 * row.
 */
package com.landetor.ringtones.custom.views.settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landetor.ringtones.custom.views.dialogs.DialogRateApp;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.landetor.template.R;
import com.helper.rate.RateHelper;
import com.helper.utils.Utils;

public class SettingsView extends RelativeLayout {
    View rateWrapper;
    TextView app_version_tv;
    RelativeLayout brandingBackground;
    RelativeLayout manageConsentButton;

    Context context;
    SettingsViewInterface settingsViewInterface;

    /**it makes rate visible only if online, enough time was spent in the app, the additional
     * rate condition holds and the user has not finished the rate process
     */
    private void UpdateRateVisibility(){
        // Any exception from these checks is swallowed and leaves the row's current visibility
        // unchanged.
        try {
            // The && chain short-circuits: once an earlier check fails, the later ones, including
            // the preferences read, are skipped.
            boolean shouldRateBeVisible = Utils.isOnline(AppClass.getAppContext())
                    && AppClass.TimeInAppMoreThanLimitTimeForRate
                    && RateHelper.AdditinalRateCondition(AppClass.getAppContext())
                    && !AppClass.getSharedPreferences().getBoolean(DialogRateApp.KEY_USER_FINISHED_WITH_RATE_PROCESS,false);

            if(shouldRateBeVisible){
                rateWrapper.setVisibility(VISIBLE);
            }else{
                rateWrapper.setVisibility(GONE);
            }

        }catch (Exception ex){
        }
    }

    public void SetBrandingBackgroundColor(int color) {
        // mutate gives this view its own drawable state so the tint doesn't spread to other views
        // sharing the background resource; MULTIPLY scales the existing colours by the given
        // colour.
        brandingBackground.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    }

    public interface SettingsViewInterface{
        void ShareApp();
        void PrivacyPolicy();
        void MoreApps();
        void Widget();
        void ShowRateDialogs();
        void ManageConsent();

    }
    public void setSettingsViewInterface(SettingsViewInterface settingsViewInterface){
        this.settingsViewInterface = settingsViewInterface;
    }
    public SettingsView(Context context) {
        super(context);
        this.context = context;
        init();
    }



    public SettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }



    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        UpdateRateVisibility();
        SetManageConsentBtnVisibility();
    }

    private void init() {
        View view = inflate(context,R.layout.settings_view,this);
        // Returning true consumes touches that reach the root, so they don't fall through to views
        // behind the panel.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rateWrapper = view.findViewById(R.id.rate_app);
        manageConsentButton = view.findViewById(R.id.manage_consent);
        rateWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsViewInterface.ShowRateDialogs();
                // Hidden right after the tap; it returns only if a later refresh finds every
                // condition still true.
                rateWrapper.setVisibility(GONE);
            }
        });

        brandingBackground = view.findViewById(R.id.branding);

        app_version_tv = view.findViewById(R.id.version_txt);
        // The version label is a fixed literal and is not read from the package info.
        app_version_tv.setText("Ver. 13.2.1");
        // Looked up on this view instead of the inflated result; inflate with this as root returns
        // this same root, so both are equivalent.
        View share = findViewById(R.id.share_app);
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsViewInterface.ShareApp();
            }
        });


        View privacy_policy = findViewById(R.id.privacy_policy);
        privacy_policy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsViewInterface.PrivacyPolicy();
            }
        });

        manageConsentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsViewInterface.ManageConsent();
            }
        });

        View more_apps = findViewById(R.id.more_apps);
        more_apps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsViewInterface.MoreApps();
            }
        });

        View use_widget = findViewById(R.id.use_widget);
        use_widget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsViewInterface.Widget();
            }
        });

        // Only the rate row is evaluated here; the consent row keeps its layout default until the
        // first visibility change.
        UpdateRateVisibility();
    }

    public void SetManageConsentBtnVisibility() {
        // Shows the button only when AppClass decides it is required, given the remote flag for
        // the revoke button; it reads MainActivity's static helper, so that helper must already
        // exist.
        if(AppClass.IsManageConsentBtnRequired(MainActivity.remoteConfigHelper.isRevokeGdprSettingsBtnRequired()))
            manageConsentButton.setVisibility(VISIBLE);
        else
            manageConsentButton.setVisibility(GONE);
    }
}

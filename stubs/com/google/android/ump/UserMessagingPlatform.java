// Stand-in for the User Messaging Platform consent SDK (not served here), written for this project: only the members the project calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The form always loads (on the main looper), and show() dismisses it at once with no error. */
public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener successListener, OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                successListener.onConsentFormLoadSuccess(new ConsentForm() {
                    @Override
                    public void show(Activity activity, OnConsentFormDismissedListener listener) {
                        listener.onConsentFormDismissed(null);
                    }
                });
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}

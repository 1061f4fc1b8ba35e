package com.landetor.template;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * One-shot service started by MainActivity with "reorder_type"; it logs the reorder and stops.
 */
public class FlurryReorderService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type = intent != null ? intent.getStringExtra("reorder_type") : null;
        if ("ringtones".equals(type))
            AppClass.LogEventUsingFirebase(this, "reorder_" + type);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

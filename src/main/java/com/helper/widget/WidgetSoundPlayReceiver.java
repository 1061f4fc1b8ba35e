/*
 * Plays or stops a widget's preview sound when a widget broadcast arrives. onReceive builds a key
 * from the file path or the resource id. It stops whatever is playing through
 * StopWidgetMediaPlayer and starts a new player only if the key differs from the sound it just
 * stopped. Player and key are static, so they outlive each receiver instance and the completion
 * listener can clear them.
 */
package com.helper.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

/**
 * Plays the sound a widget asks for: extra "ringtone_path" (file path) or "ringtone_rid" (raw
 * resource). The same request again while it plays stops it.
 */
public class WidgetSoundPlayReceiver extends BroadcastReceiver {

    /**
     * Shared by every broadcast; null whenever nothing is playing.
     */
    static MediaPlayer widgetMediaPlayer;
    static String playingSoundKey;

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra("ringtone_path");
        int rid = intent.getIntExtra("ringtone_rid", 0);
        if (path == null && rid == 0)
            return;
        String soundKey = path != null ? path : "rid_" + rid;

        // Worked out before stopping, because StopWidgetMediaPlayer clears playingSoundKey. A
        // repeated key therefore acts as a stop toggle.
        boolean sameSound = widgetMediaPlayer != null && soundKey.equals(playingSoundKey);
        StopWidgetMediaPlayer(context);
        if (sameSound)
            return;

        try {
            if (path != null) {
                widgetMediaPlayer = new MediaPlayer();
                widgetMediaPlayer.setDataSource(path);
                widgetMediaPlayer.prepare();
            } else {
                widgetMediaPlayer = MediaPlayer.create(context, rid);
            }
            playingSoundKey = soundKey;
            widgetMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    StopWidgetMediaPlayer(null);
                }
            });
            widgetMediaPlayer.start();
        } catch (Exception e) {
            // Reached when the file can't be set or prepared, or when MediaPlayer.create returns
            // null and the listener call throws. The partly built player is released and the key
            // cleared.
            StopWidgetMediaPlayer(context);
        }
    }

    public static void StopWidgetMediaPlayer(Context context) {
        if (widgetMediaPlayer != null) {
            try {
                // stop() can throw in some player states; that is ignored so release() still runs.
                widgetMediaPlayer.stop();
            } catch (Exception e) {
            }
            widgetMediaPlayer.release();
            widgetMediaPlayer = null;
        }
        playingSoundKey = null;
    }
}

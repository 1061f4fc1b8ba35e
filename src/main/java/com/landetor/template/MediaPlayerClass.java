/*
 * Keeps one shared MediaPlayer for previews and a single repeating main-looper task that turns the
 * player's position into a percent for one listener. Starting a new listener first cancels the
 * previous task, so only the latest listener gets updates, until StopUpdatingProgressBar ends the
 * loop.
 */
package com.landetor.template;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the single preview player and reports its progress to one listener.
 */
public class MediaPlayerClass {

    public static MediaPlayer globalniPlayer;

    private static Handler progressHandler;
    private static Runnable progressRunnable;

    public interface ProgressListener {
        void ProgressChanged(int percent);
    }

    /** Every 100 ms on the main looper: globalniPlayer position/duration as 0..100. */
    public static void StartUpdatingProgressBar(final ProgressListener progressListener) {
        // Cancels any earlier task so two loops never post progress at the same time.
        StopUpdatingProgressBar();
        if (progressHandler == null)
            progressHandler = new Handler(Looper.getMainLooper());
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Skipped while the duration is 0 or unknown, which avoids dividing by zero;
                    // 100L keeps the product in long, e.g. 45000 of 90000 ms gives 50.
                    if (globalniPlayer != null && globalniPlayer.getDuration() > 0)
                        progressListener.ProgressChanged((int) (100L * globalniPlayer.getCurrentPosition() / globalniPlayer.getDuration()));
                } catch (Exception e) {
                }
                // Reposts even after an exception, so the loop ends only through
                // StopUpdatingProgressBar.
                progressHandler.postDelayed(this, 100);
            }
        };
        progressHandler.post(progressRunnable);
    }

    public static void StopUpdatingProgressBar() {
        if (progressHandler != null && progressRunnable != null)
            progressHandler.removeCallbacks(progressRunnable);
        // Nulled so a later stop without a new start has nothing to remove.
        progressRunnable = null;
    }

    public static class MediaPlayerState {
        private boolean playerActive;
        private int activesoundRingtone_ID;

        public MediaPlayerState(boolean playerActive, int activeRingtoneId) {
            this.playerActive = playerActive;
            this.activesoundRingtone_ID = activeRingtoneId;
        }

        public boolean isPlayerActive() {
            return playerActive;
        }

        public void setPlayerActive(boolean playerActive) {
            this.playerActive = playerActive;
        }

        public int getActivesoundRingtone_ID() {
            return activesoundRingtone_ID;
        }

        public void setActivesoundRingtone_ID(int activesoundRingtone_ID) {
            this.activesoundRingtone_ID = activesoundRingtone_ID;
        }
    }
}

/*
 * Task for the player screen whose action code picks one job. Code 0 hides the OSD view, code 1
 * rebuilds the player and plays the current item again, and any other code resumes playback if a
 * player exists.
 */
package app.main;

import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import com.minelin.playerpro.ui.PlayerActivity;

public final class PlayerRunnable implements Runnable {
    public final int action;
    public final PlayerActivity activity;

    public PlayerRunnable(PlayerActivity playerActivity, int action) {
        this.action = action;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                View osdView = this.activity.osdView;
                osdView.setVisibility(View.GONE);
                return;
            }
            case 1: {
                PlayerActivity activity = this.activity;
                ExoPlayer player = activity.player;
                if (player != null) {
                    // The old engine is released and the field cleared before setupPlayer, so
                    // setup starts from a null player and the released engine is never reused.
                    player.release();
                }
                activity.player = null;
                activity.setupPlayer();
                activity.playCurrentItem(true);
                return;
            }
            default: {
                ExoPlayer player = this.activity.player;
                // A null player means none is set up, so the task does nothing.
                if (player != null) {
                    player.prepare();
                    player.play();
                }
                return;
            }
        }
    }
}

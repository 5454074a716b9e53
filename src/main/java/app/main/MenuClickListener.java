/*
 * Routes main-screen button clicks by action code. Codes 0 to 2 open the browser for live, movie
 * or series content, 3 opens settings, and 4 and 5 call refreshStatus with true and false. Code 6
 * copies the session's MAC, and any higher code copies its device key. Copying is skipped while
 * the activity has no session.
 */
package app.main;

import android.content.Intent;
import android.view.View;

import app.playlist.Identity;

import com.minelin.playerpro.ui.MainActivity;
import com.minelin.playerpro.ui.SettingsActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MenuClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                activity.openBrowser("live");
                return;
            }
            case 1: {
                activity.openBrowser("movie");
                return;
            }
            case 2: {
                activity.openBrowser("series");
                return;
            }
            case 3: {
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
            }
            case 4: {
                activity.refreshStatus(true);
                return;
            }
            case 5: {
                activity.refreshStatus(false);
                return;
            }
            case 6: {
                // The session is read at click time, not at construction, so a session set later
                // is used; a null session makes the click do nothing.
                Identity session = activity.session;
                if (session != null) {
                    activity.copyToClipboard("MAC", session.mac);
                }
                return;
            }
            default: {
                // Every code above 6 lands here, so an unexpected code copies the device key
                // instead of failing.
                Identity session = activity.session;
                if (session != null) {
                    activity.copyToClipboard("Device key", session.deviceKey);
                }
                return;
            }
        }
    }
}

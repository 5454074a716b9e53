/*
 * Handles dialog button presses in one of two modes, chosen by the action code. Code 0 passes the
 * text of the EditText owner to a Function1 callback. Any other code treats the callback as a list of
 * playlists, saves the chosen one's id under "sel_pl" and asks the SettingsActivity owner to
 * repopulate its list.
 */
package app.main;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import app.playlist.Playlist;
import app.util.Prefs;

import com.minelin.playerpro.ui.SettingsActivity;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object callback;
    public final KeyEvent.Callback owner;

    public DialogClickListener(Object callback, KeyEvent.Callback owner, int action) {
        this.action = action;
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        KeyEvent.Callback owner = this.owner;
        Object callback = this.callback;
        switch (this.action) {
            case 0: {
                String text = ((EditText) owner).getText().toString();
                ((Function1) callback).invoke(text);
                return;
            }
            default: {
                // Here which must be the index of the tapped list entry and valid for the playlist
                // list, since it is passed straight to get().
                long id = ((Playlist) ((List) callback).get(which)).id;
                Prefs.sp.edit().putLong("sel_pl", id).apply();
                ((SettingsActivity) owner).populateList();
                return;
            }
        }
    }
}

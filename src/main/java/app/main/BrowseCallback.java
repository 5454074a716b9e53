/*
 * Runs the browse screen's position callbacks, with the behaviour picked by the action code fixed
 * at construction. Every case reads shared state from the activity, such as its item adapter, kind
 * and load job, and returns the unit value. Code 0 selects a category, code 1 asks for a PIN
 * before toggling a category lock, and code 2 opens a series or starts playback. Code 3 toggles a
 * favourite, and any other code launches loadEpg for a live item of an Xtream
 * playlist.
 */
package app.main;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import app.iptv.PlaylistRepository;
import app.iptv.StreamItem;
import app.playlist.Playlist;
import app.util.Prefs;
import app.util.Utils;

import com.minelin.playerpro.ui.BrowseActivity;
import com.minelin.playerpro.ui.PlayerActivity;
import com.minelin.playerpro.ui.SeriesActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class BrowseCallback implements Function1 {
    public final int action;
    public final BrowseActivity activity;

    public BrowseCallback(BrowseActivity browseActivity, int action) {
        this.action = action;
        this.activity = browseActivity;
    }

    @Override
    public final Object invoke(Object object) {
        BrowseActivity activity = this.activity;
        // The argument is always a boxed adapter position; anything other than an Integer throws
        // ClassCastException here.
        int position = (Integer) object;
        switch (this.action) {
            case 0: {
                activity.selectCategory(position);
                return Unit.INSTANCE;
            }
            case 1: {
                // Positions 0 and 1 never get the lock dialog, so position 1 returns at once and
                // only rows from 2 on can be locked.
                if (position >= 2) {
                    // The PIN callback keeps the position, so after the dialog closes the lock key
                    // is built from the same category row.
                    LockPinCallback onPin = new LockPinCallback(activity, position);
                    EditText pinInput = new EditText(activity);
                    pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    pinInput.setHint("\u2022\u2022\u2022\u2022");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(2131755063);
                    // On OK, DialogClickListener action 0 reads the EditText text and hands it to
                    // LockPinCallback, which checks the PIN.
                    builder.setView(pinInput).setPositiveButton(android.R.string.ok, new DialogClickListener(onPin, pinInput, 0))
                            .setNegativeButton(android.R.string.cancel, null).show();
                    pinInput.requestFocus();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                List items = activity.itemAdapter.items;
                StreamItem item = (StreamItem) items.get(position);
                // A series entry with no url opens the series screen with its id, name and cover;
                // a series entry that has a url plays like any other stream.
                if ("series".equals(item.kind) && item.url == null) {
                    activity.startActivity(new Intent(activity, SeriesActivity.class).putExtra("id", item.id)
                            .putExtra("name", item.name).putExtra("cover", item.logo));
                } else {
                    // The whole list and the tapped index go into static repository fields, and
                    // the player intent carries no extras, so both must be set before
                    // startActivity.
                    PlaylistRepository.playQueue = items;
                    PlaylistRepository.playIndex = position;
                    activity.startActivity(new Intent(activity, PlayerActivity.class));
                }
                return Unit.INSTANCE;
            }
            case 3: {
                StreamItem item = (StreamItem) activity.itemAdapter.items.get(position);
                String key = PlaylistRepository.itemKey(item);
                Set stringSet = Prefs.sp.getStringSet("favs", EmptySet.INSTANCE);
                // The edit goes to a fresh HashSet copy of the stored set, and the whole set is
                // written back under the same key.
                HashSet set = new HashSet(stringSet);
                // add() returns false when the key is already there, so one call decides the
                // toggle: a present key is removed and a new key is added.
                boolean add = set.add(key);
                if (!add) {
                    set.remove(key);
                }
                Prefs.sp.edit().putStringSet("favs", set).apply();
                String message = activity.getString(add ? 2131755036 : 2131755150);
                Utils.showToast(activity, message);
                RecyclerView.Adapter adapter = activity.itemAdapter;
                // Only the changed row is rebound, so its title is redrawn with or without the
                // favourite star.
                adapter.notifyItemChanged(position);
                return Unit.INSTANCE;
            }
            default: {
                String kind = activity.kind;
                if (kind.equals("live")) {
                    Playlist playlist = PlaylistRepository.selected;
                    if ("xtream".equals(playlist != null ? playlist.type : null)) {
                        List items = activity.itemAdapter.items;
                        // Only this case checks bounds; an out-of-range position gives null and
                        // nothing is launched.
                        StreamItem item = (StreamItem) (position >= 0 && position < items.size() ? items.get(position) : null);
                        if (item != null) {
                            // Any earlier job is cancelled before the new launch, so when focus
                            // moves quickly only the latest item's coroutine runs and loadJob
                            // always refers to it.
                            Job job = activity.loadJob;
                            if (job != null) {
                                job.cancel(null);
                            }
                            activity.loadJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                                    CoroutineStart.DEFAULT, (scope, cont) -> EpgLoaderKt.loadEpg(activity, item, (Continuation) cont));
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Handles the PIN typed into the lock dialog. A wrong PIN shows an error toast. A correct one
 * toggles the category's key in the "locks" preference set, refreshes the activity's categories
 * and selects the same position again.
 */
package app.main;

import app.iptv.PlaylistRepository;
import app.util.Prefs;
import app.util.Utils;

import com.minelin.playerpro.ui.BrowseActivity;

import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function1;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LockPinCallback implements Function1 {
    public final BrowseActivity activity;
    public final int position;

    public LockPinCallback(BrowseActivity browseActivity, int position) {
        this.activity = browseActivity;
        this.position = position;
    }

    @Override
    public final Object invoke(Object object) {
        String pin = (String) object;
        boolean valid = Prefs.checkPin(pin);
        BrowseActivity activity = this.activity;
        if (!valid) {
            String message = activity.getString(2131755166);
            Utils.showToast(activity, message);
        } else {
            String kind = activity.kind;
            Object categories = activity.categories;
            int position = this.position;
            // The key is built from the current kind and the category name at the saved position;
            // categories must still hold that index, or get() throws.
            String key = PlaylistRepository.categoryKey(kind, (String) ((List) categories).get(position));
            Set stringSet = Prefs.sp.getStringSet("locks", EmptySet.INSTANCE);
            HashSet set = new HashSet(stringSet);
            // Same toggle rule as favourites: a false add means the key was already locked, so it
            // is removed.
            boolean add = set.add(key);
            if (!add) {
                set.remove(key);
            }
            Prefs.sp.edit().putStringSet("locks", set).apply();
            String message = activity.getString(add ? 2131755051 : 2131755052);
            Utils.showToast(activity, message);
            // The categories are rebuilt before select, so the selection applies to the
            // updated list.
            activity.updateCategories();
            OptionsAdapter catAdapter = activity.catAdapter;
            catAdapter.select(position);
        }
        return Unit.INSTANCE;
    }
}

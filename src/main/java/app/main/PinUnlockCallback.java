/*
 * Checks a PIN for opening a locked category. On success the key joins the activity's unlockedKeys
 * and the category at the saved position is selected; otherwise an error toast is shown.
 */
package app.main;

import app.util.Prefs;
import app.util.Utils;

import com.minelin.playerpro.ui.BrowseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PinUnlockCallback implements Function1 {
    public final BrowseActivity activity;
    public final String key;
    public final int position;

    public PinUnlockCallback(BrowseActivity browseActivity, String key, int position) {
        this.activity = browseActivity;
        this.key = key;
        this.position = position;
    }

    @Override
    public final Object invoke(Object object) {
        String pin = (String) object;
        boolean valid = Prefs.checkPin(pin);
        BrowseActivity activity = this.activity;
        if (valid) {
            // The key is recorded before selectCategory is called, so any check of unlockedKeys
            // made during selection already includes it.
            activity.unlockedKeys.add(this.key);
            activity.selectCategory(this.position);
        } else {
            String message = activity.getString(2131755166);
            Utils.showToast(activity, message);
        }
        return Unit.INSTANCE;
    }
}

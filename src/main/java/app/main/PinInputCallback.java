/*
 * Drives the two-step PIN change started from the settings screen. Kind 0 checks the PIN typed in
 * the first dialog and, on a match, opens a second dialog wired to kind 1. Kind 1 validates the
 * new PIN and stores its hash in Prefs.sp under "pin". Both kinds of failure show the same
 * string resource.
 */
package app.main;

import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

import app.util.Prefs;
import app.util.Utils;

import androidx.appcompat.app.AlertDialog;

import com.minelin.playerpro.ui.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PinInputCallback implements Function1 {
    public final int kind;
    public final SettingsActivity activity;

    public PinInputCallback(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke(Object object) {
        SettingsActivity settingsActivity = this.activity;
        switch (this.kind) {
            case 0:
                // The current PIN must match before a new one can be entered
                if (Prefs.checkPin((String) object)) {
                    // The second dialog repeats the numeric masked field setup, but its OK action
                    // feeds the kind 1 callback, so in this flow a new PIN is accepted only after
                    // the old one has matched.
                    PinInputCallback pinInputCallback = new PinInputCallback(settingsActivity, 1);
                    EditText editText = new EditText(settingsActivity);
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    editText.setHint("••••");
                    AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                    builder.setTitle(2131755130);
                    builder.setView(editText).setPositiveButton(android.R.string.ok, new DialogClickListener(pinInputCallback, editText, 0)).setNegativeButton(android.R.string.cancel, null).show();
                    editText.requestFocus();
                } else {
                    String message = settingsActivity.getString(2131755166);
                    Utils.showToast(settingsActivity, message);
                }
                return Unit.INSTANCE;
            default:
                String pin = (String) object;
                // A new PIN must be exactly four digits
                boolean invalid = pin.length() != 4;
                for (int index = 0; !invalid && index < pin.length(); index++) {
                    if (!Character.isDigit(pin.charAt(index))) {
                        invalid = true;
                    }
                }
                if (invalid) {
                    String message = settingsActivity.getString(2131755166);
                    Utils.showToast(settingsActivity, message);
                } else {
                    SharedPreferences sharedPreferences = Prefs.sp;
                    // Only the Prefs.hashPin result is written, replacing any earlier value
                    // under "pin".
                    sharedPreferences.edit().putString("pin", Prefs.hashPin(pin)).apply();
                    String message = settingsActivity.getString(2131755136);
                    Utils.showToast(settingsActivity, message);
                }
                return Unit.INSTANCE;
        }
    }
}

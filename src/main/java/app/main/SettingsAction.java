/*
 * Runs one settings-screen action picked by kind: choosing a playlist, resetting the selection,
 * choosing a language, starting a PIN change, or toggling one of three boolean preferences. The
 * dialog cases give the builder its labels and a click listener, and only then show the dialog.
 * The toggle cases write through Prefs.sp and then call populateList.
 */
package app.main;

import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

import app.playlist.Playlist;
import app.iptv.PlaylistRepository;
import app.util.Prefs;
import app.util.Utils;

import androidx.appcompat.app.AlertDialog;

import com.minelin.playerpro.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class SettingsAction implements Function0 {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsAction(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke() {
        SettingsActivity settingsActivity = this.activity;
        switch (kind) {
            case 0:
                List list = (List) PlaylistRepository.playlistList;
                // With no playlists a message is shown in place of the dialog, so the picker never
                // opens empty.
                if (list.isEmpty()) {
                    String message = settingsActivity.getString(2131755132);
                    Utils.showToast(settingsActivity, message);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                    builder.setTitle(2131755145);
                    ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) list, 10));
                    // Names are added in list order, so the index a click reports is the position
                    // of the same Playlist in list, which DialogClickListener is given.
                    for (Object object : list) {
                        names.add(((Playlist) object).name);
                    }
                    CharSequence[] labels = (CharSequence[]) names.toArray(new String[0]);
                    DialogClickListener listener = new DialogClickListener(list, settingsActivity, 1);
                    builder.setItems(labels, listener);
                    builder.show();
                }
                return Unit.INSTANCE;
            case 1:
                // Clears the loaded library and marks the repository initialized before
                // finishing, so the message and the closing of the screen happen in the same call.
                PlaylistRepository.library = null;
                PlaylistRepository.initialized = true;
                String message = settingsActivity.getString(2131755149);
                Utils.showToast(settingsActivity, message);
                settingsActivity.finish();
                return Unit.INSTANCE;
            case 2:
                // languageTags and languageNames are parallel arrays: the row clicked at index i
                // applies languageTags[i] in NightModeClickListener, so both must keep the same
                // order and length, e.g. the second row pairs with "ar".
                String[] languageTags = {"en", "ar", "sv"};
                AlertDialog.Builder languageBuilder = new AlertDialog.Builder(settingsActivity);
                languageBuilder.setTitle(2131755124);
                CharSequence[] languageNames = new String[]{"English",
                        "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "Svenska"};
                NightModeClickListener languageListener = new NightModeClickListener(languageTags);
                languageBuilder.setItems(languageNames, languageListener);
                languageBuilder.show();
                return Unit.INSTANCE;
            case 3:
                PinInputCallback pinCallback = new PinInputCallback(settingsActivity, 0);
                EditText pinInput = new EditText(settingsActivity);
                // 0x12 combines the numeric input class with the password variation, so a number
                // pad is offered and the typed digits are masked.
                pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                pinInput.setHint("••••");
                AlertDialog.Builder pinBuilder = new AlertDialog.Builder(settingsActivity);
                pinBuilder.setTitle(2131755135);
                // OK hands the field to a DialogClickListener together with pinCallback of kind 0,
                // which checks the current PIN; Cancel has no listener and only closes the dialog.
                pinBuilder.setView(pinInput).setPositiveButton(android.R.string.ok, new DialogClickListener(pinCallback, pinInput, 0))
                        .setNegativeButton(android.R.string.cancel, null).show();
                // Focus is requested after show() has shown the dialog, so the field is ready for
                // typing.
                pinInput.requestFocus();
                return Unit.INSTANCE;
            case 4:
                SharedPreferences sharedPreferences0 = Prefs.sp;
                // A missing key reads as false, so the first toggle stores true; sw_dec and
                // live_hls follow the same pattern.
                boolean bufLarge = sharedPreferences0.getBoolean("buf_large", false);
                SharedPreferences sharedPreferences1 = Prefs.sp;
                sharedPreferences1.edit().putBoolean("buf_large", !bufLarge).apply();
                // apply updates the in-memory preferences at once and writes to disk later, so
                // populateList already reads the new value.
                settingsActivity.populateList();
                return Unit.INSTANCE;
            case 5:
                SharedPreferences sharedPreferences2 = Prefs.sp;
                boolean swDec = sharedPreferences2.getBoolean("sw_dec", false);
                SharedPreferences sharedPreferences3 = Prefs.sp;
                sharedPreferences3.edit().putBoolean("sw_dec", !swDec).apply();
                settingsActivity.populateList();
                return Unit.INSTANCE;
            default:
                SharedPreferences sharedPreferences4 = Prefs.sp;
                boolean liveHls = sharedPreferences4.getBoolean("live_hls", false);
                SharedPreferences sharedPreferences5 = Prefs.sp;
                sharedPreferences5.edit().putBoolean("live_hls", !liveHls).apply();
                settingsActivity.populateList();
                return Unit.INSTANCE;
        }
    }
}

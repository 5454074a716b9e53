/*
 * Applies the app locale for the row clicked in a dialog, taking the language tag at that row's
 * index from tags.
 */
package app.main;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.util.Objects;

public final class NightModeClickListener implements DialogInterface.OnClickListener {
    public final String[] tags;

    public NightModeClickListener(String[] tags) {
        this.tags = tags;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String[] tags = this.tags;
        LocaleListCompat locales = LocaleListCompat.forLanguageTags(tags[which]);
        Objects.requireNonNull(locales);
        // Apply the chosen app language
        AppCompatDelegate.setApplicationLocales(locales);
    }
}

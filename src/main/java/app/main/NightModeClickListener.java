/*
 * Applies the app locale for the row clicked in a dialog, taking the language tag at that row's
 * index from labels.
 */
package app.main;

import android.content.DialogInterface;
import android.os.Build;

import com.minelin.playerpro.ui.SettingsActivity;

import java.util.Objects;

public final class NightModeClickListener implements DialogInterface.OnClickListener {
    public final String[] labels;

    public NightModeClickListener(String[] strArr) {
        this.labels = strArr;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String[] tags = this.labels;
        int i2 = SettingsActivity.INITIAL_FLAG;
        A.e locales = A.e.b(tags[i]);
        Objects.requireNonNull(locales);
        // Apply the chosen app language
        if (Build.VERSION.SDK_INT >= 33) {
            // On SDK 33 and later the locales go to the object returned by h.q_2.c(); when that is
            // null, nothing is applied.
            Object manager = h.q_2.c();
            if (manager != null) {
                h.n_2.b(manager, h.m_2.a(locales.a.b()));
            }
        } else if (!locales.equals(h.q_2.k)) {
            // Before SDK 33 the value is stored only when it differs from h.q_2.k, and the store
            // and the h.q_2.a() call run together under the lock on h.q_2.p.
            synchronized (h.q_2.p) {
                h.q_2.k = locales;
                h.q_2.a();
            }
        }
    }
}

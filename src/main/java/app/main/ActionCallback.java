/*
 * Adapts one callback interface to three actions chosen by kind, each expecting a different target
 * type, and every path returns K1.j_2.c. A target whose type does not match its kind fails with a
 * ClassCastException at the cast.
 */
package app.main;

import app.iptv.PlaylistRepository;

import com.minelin.playerpro.ui.PlayerActivity;
import com.minelin.playerpro.ui.SeriesActivity;

import android.content.Intent;

public final class ActionCallback implements U1.l_2 {
    public final int kind;
    public final Object target;

    public ActionCallback(int i, Object object0) {
        this.kind = i;
        this.target = object0;
    }

    @Override // U1.l_2
    public final Object b(Object object) {
        Object object0 = this.target;
        switch (this.kind) {
            case 0:
                int i = (Integer) object;
                ((SeriesActivity) object0).selectSeason(i);
                return K1.j_2.c;
            case 1:
                int i1 = (Integer) object;
                // The episode list and the chosen index are written to the PlaylistRepository
                // statics before the Intent starts, so both are already set when PlayerActivity
                // opens.
                PlaylistRepository.placeholderList = ((SeriesActivity) object0).epAdapter.items;
                PlaylistRepository.cacheVersion = i1;
                ((SeriesActivity) object0).startActivity(new Intent(((SeriesActivity) object0), PlayerActivity.class));
                return K1.j_2.c;
            default:
                ((o1.f_2) object0).s = true;
                return K1.j_2.c;
        }
    }
}

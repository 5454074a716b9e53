/*
 * Adapts one callback interface to two actions chosen by kind, both on a SeriesActivity target,
 * and every path returns Unit.INSTANCE. A target whose type does not match its kind fails with a
 * ClassCastException at the cast.
 */
package app.main;

import app.iptv.PlaylistRepository;

import com.minelin.playerpro.ui.PlayerActivity;
import com.minelin.playerpro.ui.SeriesActivity;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionCallback implements Function1 {
    public final int kind;
    public final Object target;

    public ActionCallback(int i, Object object0) {
        this.kind = i;
        this.target = object0;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object object) {
        Object object0 = this.target;
        switch (this.kind) {
            case 0:
                int i = (Integer) object;
                ((SeriesActivity) object0).selectSeason(i);
                return Unit.INSTANCE;
            default:
                int i1 = (Integer) object;
                // The episode list and the chosen index are written to the PlaylistRepository
                // statics before the Intent starts, so both are already set when PlayerActivity
                // opens.
                PlaylistRepository.placeholderList = ((SeriesActivity) object0).episodeAdapter.items;
                PlaylistRepository.cacheVersion = i1;
                ((SeriesActivity) object0).startActivity(new Intent(((SeriesActivity) object0), PlayerActivity.class));
                return Unit.INSTANCE;
        }
    }
}

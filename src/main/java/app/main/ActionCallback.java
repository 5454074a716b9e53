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

    public ActionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object object) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                int season = (Integer) object;
                ((SeriesActivity) target).selectSeason(season);
                return Unit.INSTANCE;
            default:
                int episode = (Integer) object;
                // The episode list and the chosen index are written to the PlaylistRepository
                // statics before the Intent starts, so both are already set when PlayerActivity
                // opens.
                PlaylistRepository.playQueue = ((SeriesActivity) target).episodeAdapter.items;
                PlaylistRepository.playIndex = episode;
                ((SeriesActivity) target).startActivity(new Intent(((SeriesActivity) target), PlayerActivity.class));
                return Unit.INSTANCE;
        }
    }
}

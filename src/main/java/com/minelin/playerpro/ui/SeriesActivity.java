/*
 * Shows the seasons of a series in one list and the episodes of the chosen season in another.
 * onCreate closes the activity when no playlist is selected, sets the title from the "name" extra,
 * hides search, and builds both adapters with ActionCallback tags 0 and 1. It then shows the
 * loading text and starts loadSeasons. selectSeason points the episode adapter at the chosen
 * season's episodes and refreshes that list.
 */
package com.minelin.playerpro.ui;

import app.playlist.PlaylistFunction;

import app.iptv.PlaylistRepository;
import app.iptv.Season;

import app.main.ActionCallback;
import app.main.ItemAdapter;
import app.main.LoadSeasonsKt;
import app.main.OptionsAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelin.playerpro.R;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SeriesActivity extends AppCompatActivity {
    public static final int START_INDEX = 0;
    public List<Season> seasons = (List) EmptyList.INSTANCE;

    public OptionsAdapter seasonAdapter;
    public ItemAdapter episodeAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PlaylistRepository.selected == null) { finish(); return; }
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.search).setVisibility(View.GONE);

        TextView emptyView = findViewById(R.id.empty);

        seasonAdapter = new OptionsAdapter(
                new ActionCallback(0, this),
                new PlaylistFunction(8));

        episodeAdapter = new ItemAdapter(
                false,
                new ActionCallback(1, this),
                new PlaylistFunction(8),
                new PlaylistFunction(8));

        RecyclerView seasonList = findViewById(R.id.list);
        seasonList.setLayoutManager(new LinearLayoutManager(this));
        seasonList.setAdapter(seasonAdapter);

        RecyclerView episodeList = findViewById(R.id.episodes);
        episodeList.setLayoutManager(new LinearLayoutManager(this));
        episodeList.setAdapter(episodeAdapter);

        emptyView.setText(R.string.loading); emptyView.setVisibility(View.VISIBLE);
        // loadSeasons runs in the activity's lifecycle scope and gets the activity and emptyView,
        // which shows the loading text meanwhile.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this),
                EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> LoadSeasonsKt.loadSeasons(this, emptyView, (Continuation) cont));
    }

    public final void selectSeason(int index) {
        // index must lie within seasons; the adapter uses the season's own episode list, so
        // changes to that list show up in the episode view.
        seasonAdapter.select(index);
        episodeAdapter.items = ((Season) seasons.get(index)).episodes;
        // Tell the episode list that its whole data set changed
        episodeAdapter.notifyDataSetChanged();
    }
}

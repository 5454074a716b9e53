/*
 * Tests the series screen and the season loader behind it. SeriesActivity takes the series id from
 * its intent, loads the seasons, fills a season list and an episode list, and an episode click
 * puts that season's episodes into PlaylistRepository's play queue and starts PlayerActivity. The
 * second test calls SeriesInfoLoader directly against an Answers server to cover both JSON shapes
 * for episodes: an object keyed by season number, and an array of arrays. title reads an episode
 * row's name after Run.row has laid out the screen.
 */
package com.minelin.playerpro;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.iptv.PlaylistRepository;
import app.iptv.Season;
import app.iptv.SeriesInfoLoader;
import app.iptv.StreamItem;
import app.playlist.Playlist;

import com.minelin.playerpro.ui.PlayerActivity;
import com.minelin.playerpro.ui.SeriesActivity;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ProviderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {
    static String title(SeriesActivity activity, int position) {
        return ((TextView) Run.row(activity, R.id.episodes, position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void seasonsThenEpisodesThenPlaying() throws Exception {
        ProviderServer provider = new ProviderServer();
        Playlist playlist = MainActivityTest.loaded(provider);
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class, new Intent().putExtra("id", "301")
                .putExtra("name", "Harbour Police").putExtra("cover", "c")).setup().get();
        assertEquals("Harbour Police", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The seasons arrive from a background load, so the test polls until both are present.
        Run.until(() -> activity.seasons.size() == 2);
        assertEquals(Arrays.asList("Season 1", "Season 2"), activity.seasonAdapter.content);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // The first season row starts selected, and its episodes fill the second list.
        assertTrue(Run.row(activity, R.id.list, 0).isSelected());
        assertEquals("Arrival", title(activity, 0));
        assertEquals("Low Tide", title(activity, 1));
        // Clicking the second season replaces the episodes with that season's.
        Run.row(activity, R.id.list, 1).performClick();
        assertEquals("Return", title(activity, 0));
        Run.row(activity, R.id.episodes, 0).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, PlaylistRepository.playIndex);
        StreamItem episode = (StreamItem) PlaylistRepository.playQueue.get(0);
        assertEquals("3021", episode.id);
        assertEquals("mkv", episode.ext);
        // The episode logo is the provider's series logo, not the cover passed in the intent.
        assertEquals(provider.url() + "/logo/301.png", episode.logo);
        // no seasons: the empty text
        SeriesActivity none = Robolectric.buildActivity(SeriesActivity.class, new Intent().putExtra("id", "999")).setup().get();
        TextView empty = none.findViewById(R.id.empty);
        Run.until(() -> empty.getText().toString().equals("Nothing here"));
        provider.stop();
    }

    @Test
    public void bothEpisodeShapesAreRead() throws Exception {
        // Series 1 uses the object shape, with seasons 10 and 2 plus a key x whose value is not a
        // list. Any other id gets the array shape, where one episode names season 7 and one entry
        // is a bare object.
        Answers server = new Answers(q -> q.endsWith("series_id=1")
                ? "{\"info\":{\"cover\":\"C\"},\"episodes\":{\"10\":[{\"id\":\"a\",\"title\":\"A\"}],\"2\":[{\"id\":\"b\",\"episode_num\":\"4\","
                    + "\"info\":{\"movie_image\":\"M\"},\"container_extension\":\"avi\"},{\"title\":\"no id\"}],\"x\":5}}"
                : "{\"episodes\":[[{\"id\":\"c\"},{\"id\":\"d\",\"season\":\"7\"}],[{\"id\":\"e\"}],{\"id\":\"f\"}]}");
        // Selecting the playlist points the loader at the Answers server.
        PlaylistRepository.select(new Playlist(9, "x", "xtream", null, server.url(), "u", "p", false), null);
        List<Season> seasons = (List<Season>) new SeriesInfoLoader("1", null).invokeSuspend(Unit.INSTANCE);
        // Seasons are ordered by number, so 2 comes before 10, where text order would put 10
        // first.
        assertEquals("2", seasons.get(0).number);
        assertEquals("10", seasons.get(1).number);
        StreamItem b = (StreamItem) seasons.get(0).episodes.get(0);
        // Episode b takes its title from episode_num (Episode 4), its logo from movie_image, its
        // season from the key 2 and the extension avi; the entry without an id is dropped.
        assertEquals(new StreamItem("episode", "b", "Episode 4", "M", "2", null, null, "avi"), b);
        assertEquals(1, seasons.get(0).episodes.size());
        // An episode without its own image takes the series cover C.
        assertEquals("C", ((StreamItem) seasons.get(1).episodes.get(0)).logo);
        List<Season> array = (List<Season>) new SeriesInfoLoader("2", null).invokeSuspend(Unit.INSTANCE);
        // Position in the outer array gives seasons 1 and 2. Episode d names season 7, and the
        // bare object f lands in season 1 after c.
        assertEquals(Arrays.asList("1", "2", "7"), Arrays.asList(array.get(0).number, array.get(1).number, array.get(2).number));
        assertEquals(Arrays.asList("c", "f"), Arrays.asList(((StreamItem) array.get(0).episodes.get(0)).id, ((StreamItem) array.get(0).episodes.get(1)).id));
        assertEquals("e", ((StreamItem) array.get(1).episodes.get(0)).id);
        assertNull(((StreamItem) array.get(1).episodes.get(0)).logo);
        // The server is stopped before the third call, so only a stored result can answer it.
        server.server.stop(0);
        // results are kept per series id
        assertSame(seasons, new SeriesInfoLoader("1", null).invokeSuspend(Unit.INSTANCE));
    }
}

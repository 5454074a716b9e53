/*
 * Robolectric tests of the browse screen over the Xtream library that MainActivityTest.loaded
 * fetches from a ProviderServer before each test. On the live kind the category column reads
 * Favourites, All, News, Sports, so rows 0 to 3 of R.id.list are those categories, while
 * R.id.episodes holds the items of the chosen one. Tests drive the screen with clicks, long
 * presses, focus and the search field, then read the item names from itemAdapter, the favourites
 * and locks in Prefs, and the intents the screen starts.
 */
package com.minelin.playerpro;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.recyclerview.widget.RecyclerView;

import app.iptv.EpgEntry;
import app.iptv.PlaylistRepository;
import app.iptv.ShortEpgLoader;
import app.iptv.StreamItem;
import app.playlist.Playlist;
import app.util.Prefs;

import com.minelin.playerpro.ui.BrowseActivity;
import com.minelin.playerpro.ui.PlayerActivity;
import com.minelin.playerpro.ui.SeriesActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ProviderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {
    ProviderServer provider;
    Playlist playlist;

    @Before
    public void load() throws Exception {
        provider = new ProviderServer();
        playlist = MainActivityTest.loaded(provider);
        // The short guide cache is static in PlaylistRepository, so entries left by an earlier
        // test would skip the fetches these tests expect.
        PlaylistRepository.epgCache.clear();
    }

    @After
    public void stop() {
        provider.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, so its lists are filled when it
     * returns.
     */
    static BrowseActivity open(String kind) {
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class,
                new Intent().putExtra("kind", kind)).setup().get();
        return activity;
    }

    static List<String> names(BrowseActivity activity) {
        return Arrays.asList(((List<?>) activity.itemAdapter.items).stream().map(i -> ((StreamItem) i).name).toArray(String[]::new));
    }

    @Test
    public void categoriesThenItemsOfTheChosenOne() {
        BrowseActivity activity = open("live");
        assertEquals("Live TV", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Favourites and All come before the provider's categories, and at start the item list
        // holds every live item.
        assertEquals(Arrays.asList("\u2605 Favourites", "All", "News", "Sports"), activity.catAdapter.content);
        assertEquals(Arrays.asList("Metro News", "World Report", "Goal TV"), names(activity));
        // Row 3 is Sports, which holds only Goal TV; the chosen row is marked selected and All no
        // longer is, and row 0, Favourites, is empty here, so the empty notice shows.
        Run.row(activity, R.id.list, 3).performClick();
        assertEquals(Arrays.asList("Goal TV"), names(activity));
        assertTrue(Run.row(activity, R.id.list, 3).isSelected());
        assertFalse(Run.row(activity, R.id.list, 1).isSelected());
        assertEquals("Goal TV", ((TextView) Run.row(activity, R.id.episodes, 0).findViewById(R.id.name)).getText().toString());
        Run.row(activity, R.id.list, 0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void moviesShowInAGridWithLogos() throws Exception {
        BrowseActivity activity = open("movie");
        assertEquals("Movies", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        RecyclerView items = activity.findViewById(R.id.episodes);
        assertTrue(items.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, items.getAdapter().getItemCount());
        // the placeholder shows until the logo arrives, fetched through the app's shared client
        assertTrue(((android.widget.ImageView) Run.row(activity, R.id.episodes, 0).findViewById(R.id.logo)).getDrawable() != null);
        // The wait ends once the provider has recorded a request for the first movie's logo
        // carrying the VLC agent text, the one the shared client's interceptor adds.
        Run.until(() -> provider.requests.contains("VLC/3.0.20 LibVLC/3.0.20 /logo/201.png"));
    }

    @Test
    public void searchFiltersEveryItemOfTheKindAndAnEmptyQueryRestores() {
        BrowseActivity activity = open("live");
        Run.row(activity, R.id.list, 3).performClick();
        // Though Sports is chosen, the search finds World Report from News: the query is trimmed,
        // matched without case and run over every live item, and a blank query returns to the
        // chosen category.
        activity.search.setText("  rEPort ");
        assertEquals(Arrays.asList("World Report"), names(activity));
        activity.search.setText(" ");
        assertEquals(Arrays.asList("Goal TV"), names(activity));
    }

    @Test
    public void aLongPressTogglesAFavourite() {
        BrowseActivity activity = open("live");
        Run.row(activity, R.id.episodes, 1).performLongClick();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("\u2605 World Report", ((TextView) Run.row(activity, R.id.episodes, 1).findViewById(R.id.name)).getText().toString());
        // A favourite is kept as playlist id, kind and item id joined by bars; 7 is the id of the
        // loaded playlist.
        assertTrue(Prefs.sp.getStringSet("favs", null).contains("7|live|102"));
        Run.row(activity, R.id.list, 0).performClick();
        assertEquals(Arrays.asList("World Report"), names(activity));
        Run.row(activity, R.id.episodes, 0).performLongClick();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(Prefs.sp.getStringSet("favs", null).isEmpty());
    }

    @Test
    public void pinLocksHideACategoryUntilItIsOpenedWithThePin() {
        // Metro News, in News, starts as a favourite so locking can be seen to hide it from
        // Favourites too.
        Prefs.sp.edit().putStringSet("favs", new HashSet<>(Arrays.asList("7|live|101"))).commit();
        BrowseActivity activity = open("live");
        Run.row(activity, R.id.list, 2).performLongClick();
        // 1234 is refused and 0000, Prefs.DEFAULT_PIN, locks the category, as Prefs.checkPin
        // allows while no PIN hash is stored.
        Run.answer("1234");
        assertEquals("Wrong or invalid PIN", ShadowToast.getTextOfLatestToast());
        Run.row(activity, R.id.list, 2).performLongClick();
        Run.answer("0000");
        assertEquals("Category locked", ShadowToast.getTextOfLatestToast());
        assertEquals("\ud83d\udd12 News", activity.catAdapter.content instanceof List ? ((List<?>) activity.catAdapter.content).get(2) : null);
        // With News locked, All, Favourites and the search all leave its items out.
        Run.row(activity, R.id.list, 1).performClick();
        assertEquals(Arrays.asList("Goal TV"), names(activity));
        Run.row(activity, R.id.list, 0).performClick();
        assertTrue(names(activity).isEmpty());
        activity.search.setText("metro");
        assertTrue(names(activity).isEmpty());
        // Clicking a locked category asks for the PIN: a wrong one leaves the list empty, the
        // right one shows its items and unlocks them in All too, for this screen only.
        Run.row(activity, R.id.list, 2).performClick();
        Run.answer("9999");
        assertEquals(Arrays.asList(), names(activity));
        Run.row(activity, R.id.list, 2).performClick();
        Run.answer("0000");
        assertEquals(Arrays.asList("Metro News", "World Report"), names(activity));
        Run.row(activity, R.id.list, 1).performClick();
        assertEquals(3, names(activity).size());
        // a new screen asks again
        assertEquals(Arrays.asList("Goal TV"), names(open("live")));
    }

    @Test
    public void focusOnALiveChannelShowsNowAndNext() throws Exception {
        // D-pad use, as on a TV: the screen is not in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Focus reaches a row only outside touch mode; the guide box then fills in later with the
        // channel name, the current programme and the next one.
        BrowseActivity activity = open("live");
        Run.row(activity, R.id.episodes, 0).requestFocus();
        TextView epg = activity.findViewById(R.id.epg);
        Run.until(() -> epg.getVisibility() == View.VISIBLE);
        String[] lines = epg.getText().toString().split("\n");
        assertEquals("Metro News", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("Now: Morning Briefing  ("));
        assertTrue(lines[2], lines[2].startsWith("Later: Markets Today  ("));
        Run.row(activity, R.id.episodes, 2).requestFocus();
        Run.until(() -> epg.getText().toString().equals("No programme guide for this channel"));
    }

    @Test
    public void theGuideIsCachedTenMinutesAndKeepsTitlesThatAreNotBase64() throws Exception {
        // Three listings: one with a plain title and an unreadable stop time, one with a Base64
        // title, one with no title.
        Answers server = new Answers(q -> "{\"epg_listings\":[{\"title\":\"Not Base64!\",\"start_timestamp\":\"20\",\"stop_timestamp\":\"x\"},"
                + "{\"title\":\"" + java.util.Base64.getEncoder().encodeToString("Früh".getBytes()) + "\",\"start_timestamp\":\"10\",\"stop_timestamp\":\"15\"},"
                + "{\"start_timestamp\":\"1\"}]}");
        PlaylistRepository.select(new Playlist(7, "x", "xtream", null, server.url(), "u", "p", false), PlaylistRepository.library);
        List<EpgEntry> entries = (List<EpgEntry>) new ShortEpgLoader("5", null).invokeSuspend(Unit.INSTANCE);
        // Listings come back sorted by start, with second timestamps in milliseconds (10 becomes
        // 10000), an unreadable stop as 0, the Base64 title decoded, the plain one kept and the
        // untitled one dropped.
        assertEquals(Arrays.asList(new EpgEntry(10000, 15000, "Früh"), new EpgEntry(20000, 0, "Not Base64!")), entries);
        server.server.stop(0);
        // With the server stopped the same entries still return, so they came from epgCache under
        // the key "5".
        assertEquals(entries, new ShortEpgLoader("5", null).invokeSuspend(Unit.INSTANCE));
        // The cache keeps the fetch time with the entries; dating it ten minutes back makes the
        // next call fetch again.
        PlaylistRepository.epgCache.put("5", new Pair(System.currentTimeMillis() - 600_000L, entries));
        try {
            new ShortEpgLoader("5", null).invokeSuspend(Unit.INSTANCE);
            // AssertionError is an Error, not an Exception, so the catch below does not swallow it
            // when no fetch is tried.
            throw new AssertionError("not fetched again");
        } catch (Exception expected) {
            // the stale entry made it ask the (stopped) server
        }
    }

    @Test
    public void aClickPlaysTheItemOrOpensTheSeries() {
        BrowseActivity activity = open("live");
        Run.row(activity, R.id.episodes, 1).performClick();
        // Clicking an item plays it, with the whole shown list as the queue and its row as the
        // index.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, PlaylistRepository.playIndex);
        assertEquals(activity.itemAdapter.items, PlaylistRepository.playQueue);
        BrowseActivity series = open("series");
        // A series row opens SeriesActivity with the series id and name as extras instead of
        // playing.
        Run.row(series, R.id.episodes, 0).performClick();
        next = shadowOf(series).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("id"));
        assertEquals("Harbour Police", next.getStringExtra("name"));
    }
}

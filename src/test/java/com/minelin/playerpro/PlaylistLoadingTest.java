/*
 * Tests the whole playlist loading path: M3U and Xtream sources loaded through MainActivity, the
 * on-disk library cache, the M3U parser, server URL normalisation, user-agent profile rotation in
 * HttpFetcher, and the checks Xtream login makes on the account. The before hook sets api_base and
 * clears the repository's library, its selection and the sticky profile, so each test starts with
 * nothing loaded and profile 0 tried first. load runs MainActivity.selectPlaylist and waits for
 * its background job, after which the tests read the category button labels and
 * PlaylistRepository.library. Where the provider server's fixed answers do not fit, an Answers
 * server returns JSON chosen per query.
 */
package com.minelin.playerpro;

import android.widget.TextView;

import app.iptv.HttpException;
import app.iptv.HttpFetcher;
import app.iptv.PlaylistException;
import app.iptv.PlaylistRepository;
import app.iptv.StreamIndex;
import app.iptv.StreamItem;
import app.iptv.XtreamApi;
import app.playlist.Playlist;
import app.playlist.PlaylistFunction;
import app.util.Prefs;

import com.minelin.playerpro.ui.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ProviderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PlaylistLoadingTest {
    /**
     * Local server that records each request as the user agent followed by the path.
     */
    ProviderServer provider;

    @Before
    public void start() throws Exception {
        provider = new ProviderServer();
        Prefs.sp.edit().putString("api_base", "http://127.0.0.1:9").commit();
        // Without these resets, a library or selection left by an earlier test could satisfy the
        // load without any network traffic.
        PlaylistRepository.library = null;
        PlaylistRepository.selected = null;
        HttpFetcher.lastProfile = 0;
    }

    @After
    public void stop() {
        provider.stop();
    }

    // Loads the playlist as the main screen does behind the check, and returns the Live TV label.
    MainActivity load(Playlist playlist, boolean force) throws Exception {
        // A fresh activity is built on each call, so the later loads in the cache test run in new
        // activities.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlaylistRepository.playlistList = Arrays.asList(playlist);
        activity.selectPlaylist(force);
        // selectPlaylist loads in a background job, and the labels and library are read only after
        // that job is no longer active.
        Run.until(() -> !activity.getJob().isActive());
        return activity;
    }

    static String label(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Playlist m3u() {
        // An M3U playlist with id 3 whose URL is the provider's get.php, which the provider
        // answers with a redirect.
        return new Playlist(3, "M3U", "m3u", provider.url() + "/get.php?username=demo&password=s3cret&type=m3u_plus", null, null, null, false);
    }

    @Test
    public void m3uLoadsThroughTheRedirectWithKindsFromThePath() throws Exception {
        MainActivity activity = load(m3u(), false);
        assertEquals("Live TV (3)", label(activity, R.id.btn_live));
        assertEquals("Movies (3)", label(activity, R.id.btn_movies));
        assertEquals("Series (4)", label(activity, R.id.btn_series));
        StreamIndex index = PlaylistRepository.library;
        // The six categories from all three kinds, live ones first.
        assertEquals(Arrays.asList("News", "Sports", "Drama", "Comedy", "Crime", "Family"), names(index));
        StreamItem first = index.items.get(0);
        assertEquals("0", first.id);
        assertEquals("Metro News", first.name);
        // The EPG id and the logo come from the EXTINF attributes, and the item id is 0.
        assertEquals("metro.news", first.epg);
        assertEquals(provider.url() + "/logo/101.png", first.logo);
        // profile 0 was refused, profile 1 answered and stays first, and is saved
        assertEquals(1, HttpFetcher.lastProfile);
        // Request 0 is the refused one under profile 0. Request 1 goes to get.php under profile 1.
        // Request 2 follows the redirect to the playlist path under the same profile, which is
        // also stored under ua_idx.
        assertEquals(1, Prefs.sp.getInt("ua_idx", -1));
        assertTrue(provider.requests.get(2).startsWith("VLC/3.0.20 LibVLC/3.0.20 /playlist/demo/s3cret.m3u"));
    }

    @Test
    public void xtreamLoadsEveryKind() throws Exception {
        MainActivity activity = load(MainActivityTest.xtream(provider, "s3cret"), false);
        assertEquals("Live TV (3)", label(activity, R.id.btn_live));
        assertEquals("Movies (3)", label(activity, R.id.btn_movies));
        assertEquals("Series (2)", label(activity, R.id.btn_series));
        StreamItem movie = PlaylistRepository.library.itemsOfKind("movie").get(0);
        assertEquals("201", movie.id);
        // Xtream items keep the extension and the category id from the API, but carry no URL; the
        // player builds the URL from kind, id and extension.
        assertEquals("mkv", movie.ext);
        assertEquals("10", movie.category);
        assertNull(movie.url);
    }

    @Test
    public void theCacheIsReusedThenUsedOfflineWhateverItsAge() throws Exception {
        load(m3u(), false);
        // The first load writes exactly one file whose name starts with lib_ into the app's files
        // directory.
        File[] files = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().listFiles((d, n) -> n.startsWith("lib_"));
        assertEquals(1, files.length);
        // With the provider stopped, the second load can only come from that file.
        provider.stop();
        MainActivity activity = load(m3u(), false);
        assertEquals("Movies (3)", label(activity, R.id.btn_movies));
        // older than 12 hours: the network is tried, fails, and the file is used all the same
        files[0].setLastModified(System.currentTimeMillis() - 13 * 3600_000L);
        activity = load(m3u(), false);
        assertEquals("Movies (3)", label(activity, R.id.btn_movies));
        files[0].delete();
        // With the file deleted and the provider stopped, a forced load ends in the error text on
        // the progress label.
        activity = load(m3u(), true);
        assertTrue(label(activity, R.id.progress).startsWith("The playlist could not be loaded"));
    }

    @Test
    public void m3uParserRules() throws Exception {
        // The text begins with a byte-order mark, and uses a comma inside a quoted attribute, an
        // upper-case attribute name, an empty title, an EXTGRP placed both after and before an
        // EXTINF, a blank group-title, and a bare URL with no EXTINF.
        String text = "\ufeff#EXTM3U\n#EXTINF:-1 tvg-name=\"A, B\" TVG-LOGO=\"http://l/a.png\" group-title=\"G1\",Title, with comma\n"
                + "http://h/live/u/p/1.ts\n#EXTINF:-1,\n#EXTGRP:Grouped\nhttp://h/movie/u/p/2.mp4\n"
                + "#EXTGRP:Lost\n#EXTINF:-1 tvg-name=\"Named\" group-title=\" \",\nhttp://h/x/3.ts\nhttp://h/series/u/p/name.mkv\n";
        StreamIndex index = (StreamIndex) new PlaylistFunction(3).invoke(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        List<StreamItem> items = index.items;
        // Only the comma after the attributes ends them, so the comma inside tvg-name does not
        // split the title, and TVG-LOGO is read although written in upper case.
        assertEquals("Title, with comma", items.get(0).name);
        assertEquals("http://l/a.png", items.get(0).logo);
        assertEquals("G1", items.get(0).category);
        assertEquals("live", items.get(0).kind);
        // An empty title falls back to the last segment of the URL, and the kind comes from the
        // path segment, here movie.
        assertEquals("2.mp4", items.get(1).name);
        assertEquals("Grouped", items.get(1).category);
        assertEquals("movie", items.get(1).kind);
        // #EXTGRP before #EXTINF is dropped, a blank group-title falls back
        assertEquals("Named", items.get(2).name);
        assertEquals("Uncategorized", items.get(2).category);
        // A bare URL line still becomes an item, named from its last segment, and its series path
        // sets the kind.
        assertEquals("name.mkv", items.get(3).name);
        assertEquals("series", items.get(3).kind);
        // Uncategorized appears twice in the category list.
        assertEquals(Arrays.asList("G1", "Grouped", "Uncategorized", "Uncategorized"), names(index));
        try {
            // A file with only the header has no items and fails with the message empty playlist.
            new PlaylistFunction(3).invoke(new ByteArrayInputStream("#EXTM3U\n".getBytes(StandardCharsets.UTF_8)));
            fail();
        } catch (Exception e) {
            assertEquals("empty playlist", e.getMessage());
        }
    }

    @Test
    public void serverUrlSuffixesAreCut() {
        // Surrounding spaces, trailing slashes and the endpoint suffixes player_api.php, get.php,
        // c, panel_api.php and portal.php are cut, but an ordinary path such as /p is kept.
        String[][] cases = {{" http://h:80/player_api.php/ ", "http://h:80"}, {"http://h/get.php", "http://h"},
                {"http://h/c/", "http://h"}, {"http://h/panel_api.php", "http://h"}, {"http://h/portal.php//", "http://h"},
                {"http://h/p/", "http://h/p"}};
        for (String[] c : cases) {
            assertEquals(c[1], XtreamApi.normalizeServerUrl(new Playlist(1, "x", "xtream", null, c[0], "u", "p", false)));
        }
        // User name and password are URL-encoded, a space as %20 and a plus as %2B, while the
        // extra parameters are appended unchanged.
        assertEquals("http://h/player_api.php?username=a%20b&password=p%2Bq&action=get_series&x=1",
                XtreamApi.buildActionUrl(new Playlist(1, "x", "xtream", null, "http://h/", "a b", "p+q", false), "get_series", "&x=1"));
    }

    @Test
    public void profilesRotateFromTheStickyOneAndRefusalsAreDescribed() throws Exception {
        // Sticky profile 2 is the starting point of the rotation.
        HttpFetcher.lastProfile = 2;
        try {
            HttpFetcher.fetchWithFallback(provider.url() + "/get.php?username=demo&password=bad", new PlaylistFunction(5));
            fail();
        } catch (Exception thrown) {
            HttpException e = (HttpException) thrown;
            assertEquals(401, e.code);
            // Every one of the five agents got 401, and the details list them in the order tried,
            // then the host and the Server header.
            assertTrue(e.details, e.details.startsWith("tried IPTVSmartersPro, Dalvik, VLC, Lavf, okhttp \u2013 all HTTP 401 \u00b7 127.0.0.1:"));
            assertTrue(e.details.contains("Server: stub-provider"));
        }
        // No profile succeeded, so the sticky index stays at 2.
        assertEquals(2, HttpFetcher.lastProfile);
        List<String> agents = new ArrayList<>();
        for (String r : provider.requests) agents.add(r.substring(0, r.indexOf(' ')));
        assertEquals("IPTVSmartersPro", agents.get(0));
        assertEquals("VLC/3.0.20", agents.get(2));
        assertEquals("okhttp/4.12.0", agents.get(4));
        try {
            HttpFetcher.fetchWithFallback(provider.url() + "/movie/demo/s3cret/9.mp4", new PlaylistFunction(5));
            fail();
        } catch (Exception thrown) {
            HttpException e = (HttpException) thrown;
            assertEquals(404, e.code);
            // A 404 is not retried under other profiles: only the first agent is listed, and the
            // response body is quoted at the end.
            assertTrue(e.details, e.details.startsWith("tried IPTVSmartersPro \u2013 HTTP 404") && e.details.endsWith("\"no such stream\""));
        }
    }

    @Test
    public void loginRejectionsAndThePerCategoryFallback() throws Exception {
        // A one-element array, so the lambda can answer with a value the test changes between
        // calls.
        String[] userInfo = {"{\"user_info\":{\"auth\":0}}"};
        // Queries without an action get the user info. The category list has one entry with an id
        // and one without. Only the per-category stream query returns streams, so the bulk query
        // gets an empty list and loading falls back to one query per category.
        Answers server = new Answers(q -> {
            if (!q.contains("action=")) return userInfo[0];
            if (q.contains("get_live_categories")) return "[{\"category_id\":\"5\",\"category_name\":\"Five\"},{\"category_name\":\"none\"}]";
            if (q.contains("get_live_streams&category_id=5")) return "[{\"stream_id\":9,\"name\":\"Nine\",\"category_id\":\"5\"},{\"name\":\"no id\"}]";
            return "[]";
        });
        Playlist pl = new Playlist(1, "x", "xtream", null, server.url(), "u", "p", false);
        try {
            PlaylistRepository.login(pl);
            fail();
        } catch (PlaylistException e) {
            assertEquals("login rejected by the server", e.getMessage());
            // auth 0 rejects the login, and a status missing from the answer shows as a question
            // mark.
            assertTrue(e.details.startsWith("login: auth=0 status=?"));
        }
        userInfo[0] = "{\"user_info\":{\"auth\":\"1\",\"status\":\"Expired\",\"exp_date\":\"1700000000\"}}";
        try {
            PlaylistRepository.login(pl);
            fail();
        } catch (PlaylistException e) {
            // An account with auth 1 but status Expired is refused, and its exp_date is quoted in
            // the message.
            assertEquals("account expired (exp_date=1700000000)", e.getMessage());
        }
        userInfo[0] = "[]";
        // An answer that is not an object passes the check, and the category without an id and the
        // stream without an id are both dropped, leaving one of each.
        StreamIndex index = PlaylistRepository.login(pl);
        assertEquals(1, index.list.size());
        assertEquals("Nine", index.items.get(0).name);
        assertEquals("5", index.items.get(0).category);
        server.server.stop(0);
    }

    /**
     * Reads each category's name from the index's untyped list.
     */
    static List<String> names(StreamIndex index) {
        List<String> names = new ArrayList<>();
        for (Object c : index.list) names.add(((app.iptv.Category) c).name);
        return names;
    }
}

/*
 * Drives the player screen under Robolectric against a local provider server, checking the URL and
 * user-agent profile each stream item is requested with, resume positions, channel switching, the
 * on-screen text and the error handling. Each test puts a queue and a start index into
 * PlaylistRepository before building the activity through play. The before hook loads the playlist
 * through MainActivityTest.loaded, resets HttpFetcher.lastProfile to 0 and clears the recorded
 * requests, so assertions see only the player's traffic. The tests reach retry branches without a
 * real network failure by feeding error results straight into a PlayerEventListener.
 */
package com.minelin.playerpro;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;

import app.iptv.HttpFetcher;
import app.iptv.PlaylistRepository;
import app.iptv.StreamItem;
import app.main.PlayerEventListener;
import app.playlist.Playlist;
import app.util.Prefs;

import com.minelin.playerpro.ui.PlayerActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ProviderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Local server whose requests list holds one string per request, the user agent followed by a
     * space and the path, and the tests match these strings exactly.
     */
    ProviderServer provider;
    Playlist playlist;

    @Before
    public void load() throws Exception {
        provider = new ProviderServer();
        playlist = MainActivityTest.loaded(provider);
        // Profile 0 is the one the provider refuses for streams, so tests that need the first
        // attempt to succeed set profile 1 themselves.
        HttpFetcher.lastProfile = 0;
        // Cleared after the playlist load, so index 0 of the list is the player's first request.
        provider.requests.clear();
    }

    @After
    public void stop() {
        provider.stop();
    }

    /**
     * The raw list and index are written to the shared repository fields before setup, so the
     * first item played comes from them; the controller is returned so that tests can drive pause,
     * stop and restart.
     */
    ActivityController<PlayerActivity> play(List items, int index) {
        PlaylistRepository.playQueue = items;
        PlaylistRepository.playIndex = index;
        return Robolectric.buildActivity(PlayerActivity.class).setup();
    }

    List kind(String kind) {
        return PlaylistRepository.library.itemsOfKind(kind);
    }

    /**
     * Polls the main looper through Run.until; ended ranks above ready, so a stream that has
     * already played through still counts.
     */
    static void ready(PlayerActivity activity) throws Exception {
        try {
            // the fake audio output plays fast, so the player may already have played through
            Run.until(() -> activity.player != null && activity.player.getPlaybackState() >= Player.STATE_READY);
        } catch (AssertionError e) {
            // On timeout the assertion is rethrown with the player's state, its error and the OSD
            // text, and that error is attached as the cause.
            throw new AssertionError(activity.player.getPlaybackState() + " " + activity.player.getPlayerError() + " " + osd(activity), activity.player.getPlayerError());
        }
    }

    static String osd(PlayerActivity activity) {
        return ((TextView) activity.findViewById(R.id.osd)).getText().toString();
    }

    @Test
    public void aRefusedStreamRotatesTheProfileAndThenPlays() throws Exception {
        PlayerActivity activity = play(kind("live"), 0).get();
        ready(activity);
        assertEquals(1, HttpFetcher.lastProfile);
        assertEquals(1, activity.profileRetryCount);
        assertTrue(provider.requests.toString(), provider.requests.get(0).endsWith(" /live/demo/s3cret/101.ts"));
        assertTrue(provider.requests.toString(), provider.requests.contains("VLC/3.0.20 LibVLC/3.0.20 /live/demo/s3cret/101.ts"));
        assertEquals("Metro News", osd(activity));
    }

    @Test
    public void moviesAndEpisodesGetTheirExtensionAndResume() throws Exception {
        HttpFetcher.lastProfile = 1;
        // A saved position of 12,000 ms under the first movie's resume key makes the player seek
        // there and show it as 0:00:12.
        Prefs.sp.edit().putLong("r:7|movie|201", 12_000L).commit();
        ActivityController<PlayerActivity> controller = play(kind("movie"), 0);
        PlayerActivity activity = controller.get();
        ready(activity);
        assertTrue(provider.requests.contains("VLC/3.0.20 LibVLC/3.0.20 /movie/demo/s3cret/201.mkv"));
        assertEquals("Resume from 0:00:12", osd(activity));
        assertTrue(activity.player.getCurrentPosition() >= 12_000L);
        activity.player.setPlayWhenReady(false);
        activity.player.seekTo(15_000L);
        // Pausing and stopping writes the current position back, here 15 s, within a 1 s
        // tolerance.
        controller.pause().stop();
        assertEquals(15_000L, Prefs.sp.getLong("r:7|movie|201", 0L), 1_000L);
        controller.restart().resume();
        ready(activity);
        activity.player.setPlayWhenReady(false);
        activity.player.seekTo(45_000L);
        // Stopping at 45 s removes the key instead of saving a position.
        controller.pause().stop();
        assertFalse(Prefs.sp.contains("r:7|movie|201"));
        // The first episode carries the extension mkv and the second carries none.
        List episodes = Arrays.asList(new StreamItem("episode", "3021", "Return", null, "2", null, null, "mkv"),
                new StreamItem("episode", "3011", "Arrival", null, "1", null, null, null));
        PlayerActivity series = play(episodes, 0).get();
        ready(series);
        assertTrue(provider.requests.contains("VLC/3.0.20 LibVLC/3.0.20 /series/demo/s3cret/3021.mkv"));
        series.switchItem(1);
        // With no extension the episode URL falls back to .mp4.
        assertEquals(provider.url() + "/series/demo/s3cret/3011.mp4", series.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void liveHlsAndOwnUrls() {
        // With live_hls on, the live item at index 2 is requested as .m3u8 with the HLS MIME type
        // instead of .ts.
        Prefs.sp.edit().putBoolean("live_hls", true).commit();
        PlayerActivity activity = play(kind("live"), 2).get();
        assertEquals(provider.url() + "/live/demo/s3cret/103.m3u8", activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("application/x-mpegURL", activity.player.getCurrentMediaItem().localConfiguration.mimeType);
        // An item with its own URL is played from that URL as given, not from a path built on the
        // provider.
        List own = Collections.singletonList(new StreamItem("live", "0", "Own", null, "G", "http://127.0.0.1:9/a.ts", null, null));
        PlayerActivity m3u = play(own, 0).get();
        assertEquals("http://127.0.0.1:9/a.ts", m3u.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void switchingWrapsAndTheOsdHides() {
        // a profile the provider accepts, so no error recovery shows text meanwhile
        HttpFetcher.lastProfile = 1;
        PlayerActivity activity = play(kind("live"), 0).get();
        // With three live items, channel up from index 0 wraps back to index 2, and the new index
        // is also written to PlaylistRepository.playIndex.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        assertEquals(2, activity.itemIndex);
        assertEquals(2, PlaylistRepository.playIndex);
        assertEquals("Goal TV", osd(activity));
        // with the controller shown, up and down belong to it
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(2, activity.itemIndex);
        activity.playerView.hideController();
        // Once the controller is hidden, down moves forward from 2 and wraps to 0, the item whose
        // URL ends in /101.ts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(0, activity.itemIndex);
        assertTrue(activity.player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/101.ts"));
        // Showing the OSD again after 3000 ms restarts its timer: it is still visible 3000 ms
        // after the second show and gone 600 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        activity.showOsd("again");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.osd).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, activity.findViewById(R.id.osd).getVisibility());
    }

    static ExoPlaybackException error(int code, int http) {
        // An http value of 0 gives a plain IOException; any other value gives an invalid-response
        // exception with that status. Either way the result is wrapped as a source error with the
        // given PlaybackException code.
        IOException cause = http == 0 ? new IOException("io") : new HttpDataSource.InvalidResponseCodeException(http, null, null,
                Collections.emptyMap(), new DataSpec(Uri.parse("http://x/")), new byte[0]);
        return ExoPlaybackException.createForSource(cause, code);
    }

    @Test
    public void errorBranches() throws Exception {
        HttpFetcher.lastProfile = 1;
        // live: a channel that the provider lacks gets three real reconnects 3 s apart, then the message
        String gone = "VLC/3.0.20 LibVLC/3.0.20 /live/demo/s3cret/199.ts";
        PlayerActivity activity = play(Collections.singletonList(new StreamItem("live", "199", "Gone", null, "1", null, null, null)), 0).get();
        // Each of the three rounds waits for the count to reach i, checks the Reconnecting text,
        // then advances the clock by 3 s and waits until the missing path has been requested once
        // more than before.
        for (int i = 1; i <= 3; i++) {
            int reconnects = i;
            Run.until(() -> activity.reconnectCount == reconnects);
            assertEquals("Reconnecting…", osd(activity));
            int asked = Collections.frequency(provider.requests, gone);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            Run.until(() -> Collections.frequency(provider.requests, gone) > asked);
        }
        Run.until(() -> osd(activity).startsWith("Playback error"));
        // After the third reconnect fails, the error code name is shown; 2004 is the
        // bad-HTTP-status code.
        assertEquals("Playback error: ERROR_CODE_IO_BAD_HTTP_STATUS", osd(activity));
        PlayerEventListener listener = new PlayerEventListener(activity, activity.player);
        // Reaching the ready state resets the reconnect counter to 0.
        listener.onPlaybackStateChanged(Player.STATE_READY);
        assertEquals(0, activity.reconnectCount);
        // a refusal rotates once per remaining profile, then falls through
        for (int i = 0; i < 5; i++) listener.onPlayerError(error(2004, 403));
        assertEquals(4, activity.profileRetryCount);
        assertEquals(0, HttpFetcher.lastProfile);
        assertEquals(1, activity.reconnectCount);
        // A behind-live-window error does not add a reconnect.
        listener.onPlayerError(error(PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW, 0));
        assertEquals(1, activity.reconnectCount);
        PlayerActivity movie = play(kind("movie"), 0).get();
        // A movie error with code 1005 goes straight to the message, which reads invalid error
        // code for this code.
        new PlayerEventListener(movie, movie.player).onPlayerError(error(1005, 0));
        assertEquals("Playback error: invalid error code", osd(movie));
    }
}

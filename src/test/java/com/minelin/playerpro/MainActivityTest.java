/*
 * Robolectric tests of the start screen against a LicenceServer and a ProviderServer started
 * before each test and stopped after it, with api_base pointed at the licence server. The licence
 * server answers expired, so most tests first see "Status: expired"; start() waits for that first
 * status line. Other tests call applyStatus, refreshStatus and selectPlaylist directly and read
 * the shown texts, the menu's visibility and Prefs. loaded() also sets up BrowseActivityTest.
 */
package com.minelin.playerpro;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.ApiClient;
import app.iptv.PlaylistRepository;
import app.playlist.CheckResult;
import app.playlist.DeviceIdentityProvider;
import app.playlist.Identity;
import app.playlist.Playlist;
import app.util.Prefs;

import com.minelin.playerpro.ui.MainActivity;
import com.minelin.playerpro.ui.SearchActivity;
import com.minelin.playerpro.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.LicenceServer;
import stubs.ProviderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    LicenceServer licence;
    ProviderServer provider;

    @Before
    public void servers() throws Exception {
        licence = new LicenceServer();
        provider = new ProviderServer();
        Prefs.sp.edit().putString("api_base", licence.url()).commit();
        // The repository and the clock offset are static, so each test clears what an earlier one
        // left: no library, no chosen playlist, no correction of the device time.
        PlaylistRepository.library = null;
        PlaylistRepository.selected = null;
        ApiClient.timeOffset = 0;
    }

    @After
    public void stop() {
        licence.stop();
        provider.stop();
    }

    MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status);
        // The check answers later; status begins with "Status" once an answer is shown, so this
        // waits out the first check.
        Run.until(() -> status.getText().toString().startsWith("Status"));
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Playlist xtream(ProviderServer provider, String password) {
        // Playlist id 7 of type xtream, with no URL and the provider as host; the user is demo,
        // and the password decides whether login succeeds.
        return new Playlist(7, "Demo", "xtream", null, provider.url(), "demo", password, false);
    }

    // Loads the provider's Xtream library the way a successful check and load leave it.
    static Playlist loaded(ProviderServer provider) throws Exception {
        Playlist playlist = xtream(provider, "s3cret");
        PlaylistRepository.playlistList = Arrays.asList(playlist);
        // login fetches the library from the provider, and select makes it current together with
        // this playlist.
        PlaylistRepository.select(playlist, PlaylistRepository.login(playlist));
        return playlist;
    }

    @Test
    public void showsIdentityAndTheRefusalWithALockedMenu() throws Exception {
        MainActivity activity = start();
        Identity identity = DeviceIdentityProvider.instance.getIdentity(activity);
        assertEquals(identity.mac, text(activity, R.id.mac));
        assertEquals(identity.deviceKey, text(activity, R.id.key));
        // The shown MAC-style id is six upper-case hex pairs joined by colons.
        assertTrue(identity.mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals("Status: expired", text(activity, R.id.status));
        assertEquals(View.GONE, activity.findViewById(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expired_box).getVisibility());
        assertEquals(activity.getString(R.string.expired_body), text(activity, R.id.expired_body));
        for (int id : new int[]{R.id.btn_live, R.id.btn_movies, R.id.btn_series, R.id.btn_search, R.id.btn_settings, R.id.btn_refresh}) {
            assertTrue(activity.findViewById(id) instanceof Button);
        }
        // the raw answer is kept for offline use
        assertTrue(Prefs.sp.getString("last_check", "").contains("\"expired\""));
    }

    @Test
    public void aStaleClockIsRetriedOnceWithTheServersTime() throws Exception {
        // An offset one hour back signs the request with a stale time; because ApiClient stores
        // the server_time of every answer before checking for an error, the retry goes out with a
        // corrected time and the final offset lies within a minute of zero.
        ApiClient.timeOffset = -3_600_000L;
        MainActivity activity = start();
        assertEquals("Status: expired", text(activity, R.id.status));
        assertTrue(Math.abs(ApiClient.timeOffset) < 60_000L);
    }

    @Test
    public void refreshAddsTheHintAndCopyButtonsFillTheClipboard() throws Exception {
        MainActivity activity = start();
        // A refresh asked for by the user adds the status_hint line under the status; the wait
        // ends at that line break.
        activity.findViewById(R.id.btn_refresh).performClick();
        Run.until(() -> text(activity, R.id.status).contains("\n"));
        assertEquals("Status: expired\n" + activity.getString(R.string.status_hint), text(activity, R.id.status));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.findViewById(R.id.btn_copy_mac).performClick();
        // Each copy button puts the session's value on the clipboard.
        assertEquals(activity.session.mac, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.btn_copy_key).performClick();
        assertEquals(activity.session.deviceKey, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineUsesTheCachedAnswerElseSaysOffline() throws Exception {
        // With the licence server gone and no stored answer, only the offline text can show.
        licence.stop();
        Prefs.sp.edit().remove("last_check").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Run.until(() -> text(activity, R.id.status).equals(activity.getString(R.string.offline)));
        Prefs.sp.edit().putString("last_check", "{\"status\":\"active\",\"playlists\":[]}").commit();
        // Now the stored answer is used: its active status opens the menu and its empty playlists
        // array gives the no_playlists text.
        activity.refreshStatus(true);
        // a cached answer never gets the hint line
        Run.until(() -> text(activity, R.id.status).equals("Status: active"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        assertEquals(activity.getString(R.string.no_playlists), text(activity, R.id.playlist));
    }

    @Test
    public void statusRules() throws Exception {
        MainActivity activity = start();
        long now = 1_000_000_000L;
        // Each pair is the time left until expires_at in milliseconds and the days shown, counted
        // against server_time and rounded up: 1 ms or exactly 86400000 gives 1 day, 86400001 gives
        // 2, and an end 5 ms past gives 0.
        String[][] trials = {{"1", "1"}, {"86400000", "1"}, {"86400001", "2"}, {"-5", "0"}};
        for (String[] t : trials) {
            // CheckResult takes status, trial_end, expires_at, server_time, the transfer flag, the
            // playlists and the raw text, in the order b_2.A passes them; trial_end stays null
            // here.
            activity.applyStatus(new CheckResult("trial", null, String.valueOf(now + Long.parseLong(t[0])), String.valueOf(now),
                    false, new ArrayList(), "{}"), false, false);
            assertEquals("Status: trial, " + t[1] + " days left", text(activity, R.id.status));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        }
        // Blocked hides the menu and puts the blocked text in the refusal box.
        activity.applyStatus(new CheckResult("blocked", null, null, null, false, new ArrayList(), "{}"), false, false);
        assertEquals("Status: blocked", text(activity, R.id.status));
        assertEquals(View.GONE, activity.findViewById(R.id.menu).getVisibility());
        assertEquals(activity.getString(R.string.blocked_body), text(activity, R.id.expired_body));
        activity.applyStatus(new CheckResult("whatever", null, null, null, false, new ArrayList(), "{}"), false, false);
        assertEquals("Status: expired", text(activity, R.id.status));
        // an unknown status reads as expired but locks nothing
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void behindTheCheckAPlaylistLoadsAndTheButtonsOpenTheScreens() throws Exception {
        MainActivity activity = start();
        PlaylistRepository.playlistList = Arrays.asList(xtream(provider, "s3cret"));
        activity.selectPlaylist(false);
        assertEquals("Playlist: Demo", text(activity, R.id.playlist));
        // The buttons get their counts only once the library has loaded; live and movies hold
        // three items, series two.
        Run.until(() -> text(activity, R.id.btn_live).contains("("));
        assertEquals("Live TV (3)", text(activity, R.id.btn_live));
        assertEquals("Movies (3)", text(activity, R.id.btn_movies));
        assertEquals("Series (2)", text(activity, R.id.btn_series));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // The chosen playlist's id is remembered under sel_pl.
        assertEquals(7L, Prefs.sp.getLong("sel_pl", -1));
        activity.findViewById(R.id.btn_movies).performClick();
        // getNextStartedActivity takes each intent off the queue, so every check reads the intent
        // of the button just clicked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("movie", next.getStringExtra("kind"));
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheAuthMessage() throws Exception {
        MainActivity activity = start();
        PlaylistRepository.playlistList = Arrays.asList(xtream(provider, "wrong"));
        // With the wrong password the provider answers 401; the progress text starts with err_auth
        // filled with that code and contains "all HTTP 401", and the live button keeps no count.
        activity.selectPlaylist(true);
        Run.until(() -> text(activity, R.id.progress).startsWith("Access"));
        assertTrue(text(activity, R.id.progress).startsWith(activity.getString(R.string.err_auth, 401)));
        assertTrue(text(activity, R.id.progress).contains("all HTTP 401"));
        assertEquals("Live TV", text(activity, R.id.btn_live));
    }
}

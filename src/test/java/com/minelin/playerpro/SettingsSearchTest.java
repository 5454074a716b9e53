/*
 * Tests for the settings screen and the search screen, run under Robolectric against the
 * ProviderServer stub on loopback, with one playlist already loaded into the app's static state
 * before each test. The settings rows are found by their position in the settings_list layout, so
 * the tests pin their order: playlist, reload, language, PIN, three toggles, then device
 * information. PlaylistRepository's static fields and Prefs.sp are shared by the tests and the
 * activities, so each test sets them up before building its activity and reads them back as its
 * results.
 */
package com.minelin.playerpro;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.iptv.PlaylistRepository;
import app.playlist.Playlist;
import app.util.Prefs;

import com.minelin.playerpro.ui.MainActivity;
import com.minelin.playerpro.ui.PlayerActivity;
import com.minelin.playerpro.ui.SearchActivity;
import com.minelin.playerpro.ui.SeriesActivity;
import com.minelin.playerpro.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ProviderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsSearchTest {
    ProviderServer provider;
    Playlist playlist;

    @Before
    public void load() throws Exception {
        provider = new ProviderServer();
        // api_base is stored before MainActivityTest.loaded runs, so that load already sees this
        // loopback address.
        Prefs.sp.edit().putString("api_base", "http://127.0.0.1:9").commit();
        playlist = MainActivityTest.loaded(provider);
        // Two playlists, the loaded one and "Other" with id 8, so the picker in the first test
        // lists two entries and its second entry is id 8, which is what sel_pl must hold
        // afterwards.
        PlaylistRepository.playlistList = Arrays.asList(playlist, new Playlist(8, "Other", "m3u", "http://127.0.0.1:9/x.m3u", null, null, null, false));
    }

    @After
    public void stop() {
        // Stops the stub's server with no delay; each test builds its own in load.
        provider.stop();
    }

    /**
     * Each row must be a Button child of settings_list; getChildAt gives null for an index past
     * the last row, so a shorter list fails with a NullPointerException where the row is used.
     */
    static Button item(SettingsActivity activity, int index) {
        return (Button) ((LinearLayout) activity.findViewById(R.id.settings_list)).getChildAt(index);
    }

    @Test
    public void choosingAPlaylistStoresItAndRelabels() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Playlist: Demo", item(activity, 0).getText().toString());
        item(activity, 0).performClick();
        // The row click opens an AlertDialog whose list holds one entry per playlist in
        // playlistList.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog.getListView()).performItemClick(1);
        // The choice's effects are checked only after the main looper has run what the click
        // posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(8L, Prefs.sp.getLong("sel_pl", -1));
        assertEquals("Playlist: Other", item(activity, 0).getText().toString());
        // With playlistList empty the same row shows a toast instead of a dialog.
        PlaylistRepository.playlistList = new ArrayList<>();
        item(activity, 0).performClick();
        assertEquals("No playlists on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadClosesAndTheMainScreenLoadsAgainFromTheNetwork() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Starts the playlist load and waits until its job is no longer active; the request count
        // taken then is the baseline for the reload.
        main.get().selectPlaylist(false);
        Run.until(() -> !main.get().getJob().isActive());
        int requests = provider.requests.size();
        // Pausing and stopping the main screen lets restart below bring it back to the front,
        // where it loads again.
        main.pause().stop();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Row 1 is the reload: it toasts, finishes the settings screen and clears the loaded
        // library.
        item(activity, 1).performClick();
        assertEquals("The playlist will be loaded again", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(PlaylistRepository.library);
        main.restart();
        Run.until(() -> !main.get().getJob().isActive());
        // The count in the label comes from the live streams in the stub's data, so it shows that
        // the reload finished.
        assertEquals("Live TV (3)", ((TextView) main.get().findViewById(R.id.btn_live)).getText().toString());
        // the cache file was young, but a reload goes to the network
        assertTrue(provider.requests.size() > requests);
        assertFalse(PlaylistRepository.initialized);
    }

    @Test
    public void changingThePin() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Change PIN", item(activity, 3).getText().toString());
        item(activity, 3).performClick();
        // The current PIN is asked first; "1111" is refused, while "0000" is accepted in the later
        // rounds, so 0000 is the PIN in force here.
        Run.answer("1111");
        assertEquals("Wrong or invalid PIN", ShadowToast.getTextOfLatestToast());
        item(activity, 3).performClick();
        Run.answer("0000");
        // The old PIN passes, but "12a4" has a letter and is refused with the same toast.
        Run.answer("12a4");
        assertEquals("Wrong or invalid PIN", ShadowToast.getTextOfLatestToast());
        item(activity, 3).performClick();
        Run.answer("0000");
        Run.answer("4321");
        assertEquals("PIN changed", ShadowToast.getTextOfLatestToast());
        // The PIN is kept as Prefs.hashPin of the digits, not as the digits, and checkPin then
        // accepts only the new one.
        assertEquals(Prefs.hashPin("4321"), Prefs.sp.getString("pin", null));
        assertTrue(Prefs.checkPin("4321"));
        assertFalse(Prefs.checkPin("0000"));
    }

    @Test
    public void togglesLanguageAndInfo() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Language: auto", item(activity, 2).getText().toString());
        item(activity, 2).performClick();
        assertEquals(Settings.ACTION_LOCALE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Each row is: child index, label before, label after one click, and the preference key
        // that the click sets to true; the loop expects every toggle to start off.
        String[][] toggles = {{"4", "Buffer: Normal", "Buffer: Large", "buf_large"}, {"5", "Decoder: Hardware", "Decoder: Software", "sw_dec"},
                {"6", "Live format: MPEG-TS (.ts)", "Live format: HLS (.m3u8)", "live_hls"}};
        for (String[] t : toggles) {
            int i = Integer.parseInt(t[0]);
            assertEquals(t[1], item(activity, i).getText().toString());
            item(activity, i).performClick();
            assertEquals(t[2], item(activity, i).getText().toString());
            assertTrue(Prefs.sp.getBoolean(t[3], false));
        }
        Button info = item(activity, 7);
        // The last row only shows information and is disabled, so it cannot be clicked.
        assertFalse(info.isEnabled());
        assertTrue(info.getText().toString().startsWith("Device information\nMAC "));
        assertTrue(info.getText().toString().contains("Version 1.0.2"));
    }

    @Test
    public void searchFindsEveryKindLeavesLockedOutAndOpensResults() {
        // The lock is stored before SearchActivity is built, so it is in force from setup.
        Prefs.sp.edit().putStringSet("locks", new HashSet<>(Arrays.asList("7|movie|11"))).commit();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.search);
        // Setting the text runs the search at once; leading spaces and upper case still find both
        // titles, in this order.
        search.setText("  HARBOUR");
        List<String> names = new ArrayList<>();
        for (Object o : activity.adapter.items) names.add(((app.iptv.StreamItem) o).name);
        assertEquals(Arrays.asList("Quiet Harbour", "Harbour Police"), names);
        // A query with no match empties the adapter and shows the empty view.
        search.setText("laugh");
        assertTrue(activity.adapter.items.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // The harbour results are restored before rows are clicked, since the list is still empty
        // from the previous query.
        search.setText("harbour");
        // Row 1 is the series result and opens SeriesActivity with its id.
        Run.row(activity, R.id.list, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("id"));
        // Row 0 opens the player with the play queue starting at that item, id 201.
        Run.row(activity, R.id.list, 0).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, PlaylistRepository.playIndex);
        assertEquals("201", ((app.iptv.StreamItem) PlaylistRepository.playQueue.get(0)).id);
    }
}

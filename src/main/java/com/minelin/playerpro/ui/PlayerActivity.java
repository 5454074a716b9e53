/*
 * Plays one entry of the shared playlist in a PlayerView, building the stream address when needed,
 * resuming a saved position and letting keys step between entries. onCreate takes the item list
 * and start index from PlaylistRepository. onStart builds the player with setupPlayer and then
 * calls playCurrentItem. onStop saves the position under "r:" plus the item key and drops the
 * player, so the next onStart builds a new one. Every switch writes the index back to
 * PlaylistRepository.cacheVersion, and on-screen text is hidden by a delayed post on the
 * main-looper handler.
 */
package com.minelin.playerpro.ui;

import B.c_2;

import B1.G_2;
import B1.Y_2;

import E.h_2;

import app.iptv.ExtrasHolder;
import app.iptv.HttpFetcher;
import app.iptv.PlaylistRepository;
import app.iptv.StreamItem;
import app.iptv.XtreamApi;

import app.main.PlayerEventListener;
import app.main.PlayerRunnable;

import app.playlist.Playlist;

import store.MathUtil;
import store.Prefs;

import L1.q_2;

import V.t_2;
import V.u_2;
import V.v_2;
import V.w_2;
import V.x_2;
import V.z_2;

import V1.g_2;

import Y.y_2;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import c0.B_2;
import c0.C_2;
import c0.E_2;
import c0.X_2;
import c0.Z_2;
import c0.e0_2;
import c0.m_2;
import c0.o_2;
import c0.p_2;

import com.minelin.playerpro.R;

import h.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import m0.a_2;
import m0.b0_2;

import q0.e;

public final class PlayerActivity extends k_2 {
    public static final int START_INDEX = 0;
    public List items = q_2.i;
    /**
     * itemIndex always indexes items; switchItem wraps it modulo the list size and mirrors it into
     * PlaylistRepository.cacheVersion.
     */
    public int itemIndex, episodeIndex;

    public C_2 player;
    public PlayerView playerView;
    public TextView osdView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PlayerRunnable hideOsdRunnable = new PlayerRunnable(this, 0);
    public int seekRetryCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = PlaylistRepository.items;
        // cacheVersion holds the index of the entry to start with, so the activity opens on the
        // entry the repository points at.
        itemIndex = PlaylistRepository.cacheVersion;
        // Without items or a selected playlist there is nothing to play, so the activity closes
        // before any view is inflated.
        if (items.isEmpty() || PlaylistRepository.selected == null) {
            finish(); return;
        }
        getWindow().addFlags(1152);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.view);
        osdView = findViewById(R.id.osd);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // onStop sets player to null, so coming back to the activity rebuilds the player and
        // restarts the current entry with resume enabled.
        if (player == null && !items.isEmpty()) {
            setupPlayer();
            playCurrentItem(true);
        }
    }

    public final void setupPlayer() {
        c0.k_2 l;
        // "buf_large" picks between two sets of four values: 30000/120000/5000/10000 or
        // 15000/50000/2500/5000. Each k_2.a call pairs one value with its lower bound and both
        // names, and then the same four numbers go to the constructor in that order.
        if (Prefs.sp.getBoolean("buf_large", false)) {
            c0.k_2.a(5000, 0, "bufferForPlaybackMs", "0");
            c0.k_2.a(10000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            c0.k_2.a(30000, 5000, "minBufferMs", "bufferForPlaybackMs");
            c0.k_2.a(30000, 10000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            c0.k_2.a(120000, 30000, "maxBufferMs", "minBufferMs");
            l = new c0.k_2(new e(), 30000, 120000, 5000, 10000);
        } else {
            c0.k_2.a(2500, 0, "bufferForPlaybackMs", "0");
            c0.k_2.a(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            c0.k_2.a(15000, 2500, "minBufferMs", "bufferForPlaybackMs");
            c0.k_2.a(15000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            c0.k_2.a(50000, 15000, "maxBufferMs", "minBufferMs");
            l = new c0.k_2(new e(), 15000, 50000, 2500, 5000);
        }
        m_2 renderersFactory = new m_2(this);
        renderersFactory.a = true;
        if (Prefs.sp.getBoolean("sw_dec", false)) renderersFactory.d = new h_2(3);
        P0.e config = new P0.e(1);
        // The profile at HttpFetcher.lastProfile is passed through MathUtil.clamp with
        // profiles.size() - 1, and get is always called, so profiles must hold at least one entry.
        List profiles = HttpFetcher.profiles;
        ExtrasHolder extrasHolder = (ExtrasHolder)
                profiles.get(MathUtil.clamp(HttpFetcher.lastProfile,
                        profiles.size() - 1));
        config.m = extrasHolder.secondary;
        config.k = true;
        config.i = 15000;
        config.j = 30000;
        p_2 builder = new p_2(this, renderersFactory);
        // Each builder change is preceded by a check on builder.u, and u is set to true only after
        // the last change, so the builder is marked as used before the player is built from it.
        Y.m_2.i(!builder.u);
        builder.f = new o_2(0, l);
        m0.o_2 mediaSourceFactory = new m0.o_2(new c_2(this, config), new u0.l_2());
        Y.m_2.i(!builder.u);
        builder.d = new o_2(1, mediaSourceFactory);
        Y.m_2.i(!builder.u);
        builder.u = true;

        int sdkInt = y_2.a;
        C_2 player = new C_2(builder);
        // The listener is added before setPlayer, so events from the first entry already reach
        // PlayerEventListener.
        PlayerEventListener listener = new PlayerEventListener(this, player);
        player.l.a(listener);

        playerView.setPlayer(player);
        playerView.requestFocus();
        this.player = player;
    }

    public final void playCurrentItem(boolean resumeFromSaved) {
        C_2 player = this.player;
        if (player == null) return;
        StreamItem item = (StreamItem) items.get(itemIndex);
        Playlist selected = PlaylistRepository.selected;
        g_2.b(selected);
        String fetchedUrl = item.url;
        String streamUrl;
        // Xtream entries without a stored url get one built from the server, the encoded
        // credentials and the id. For example, kind "live", id "42" and "live_hls" off give
        // server/live/user/pass/42.ts. "movie" and every other kind use the item's extension, or
        // mp4 when it has none.
        if (selected.type.equals("xtream") && fetchedUrl == null) {
            boolean hlsLive = Prefs.sp.getBoolean("live_hls", false);
            String server  = XtreamApi.normalizeServerUrl(selected);
            String user    = XtreamApi.urlEncode(selected.username);
            String pass    = XtreamApi.urlEncode(selected.password);

            String kind    = item.kind;
            String id      = item.id;
            if (kind.equals("live")) { streamUrl = server + "/live/" + user + "/" + pass + "/" + id + "." + (hlsLive ? "m3u8" : "ts");
            } else if (kind.equals("movie")) {
                streamUrl = server + "/movie/" + user + "/" + pass + "/" + id + "." + (item.extension != null ? item.extension : "mp4");
            } else streamUrl = server + "/series/" + user + "/" + pass + "/" + id + "." + (item.extension != null ? item.extension : "mp4");
        } else { streamUrl = fetchedUrl; g_2.b(streamUrl); }
        V.r_2 clippingBuilder = new V.r_2();
        new M.c_2();
        List subtitleConfigs = Collections.emptyList();
        u_2 liveBuilder = new u_2();
        Uri uri = streamUrl != null ? Uri.parse(streamUrl) : null;
        // The HLS MIME type is set only when a2.h_2.h0 matches the address against ".m3u8";
        // otherwise it stays null.
        String mimeType = a2.h_2.h0(streamUrl, ".m3u8", true) ? "application/x-mpegURL" : null;
        w_2 localConfig = uri != null ? new w_2(
                uri, mimeType, null, subtitleConfigs, Y_2.m, -9223372036854775807L) : null;
        Y_2 mediaItemList = G_2.o(new z_2("",
                new t_2(clippingBuilder), localConfig,
                new v_2(liveBuilder), V.C_2.B, x_2.a));
        player.X();
        ArrayList httpFactory = new ArrayList();
        // player.q.b turns each media item into a source; the list built above always holds a
        // single item.
        for (int i = 0; i < mediaItemList.l; i++)
            httpFactory.add(player.q.b((z_2) mediaItemList.get(i)));
        player.X();
        player.z(player.g0);
        player.v();
        player.H++;
        // Drop the current playlist holders and remove their indices from the shuffle order
        if (!player.o.isEmpty()) {
            int size = player.o.size();
            for (int i = size - 1; i >= 0; i--) player.o.remove(i);
            b0_2 oldShuffle = player.L;
            // Entries below size point at the removed holders and are dropped, other non-negative
            // entries shift down by size, and negative ones are kept. For example, with two
            // holders and order [1, 0], both entries are dropped, removed reaches 2 and the new
            // order is empty.
            int[] oldOrder = oldShuffle.b;
            int[] newOrder = new int[oldOrder.length - size];
            int removed = 0;
            for (int i = 0; i < oldOrder.length; i++) {
                int index = oldOrder[i];
                if (index >= 0 && index < size) {
                    removed++;
                } else {
                    int target = i - removed;
                    if (index >= 0) index -= size;
                    newOrder[target] = index;
                }
            }
            // The new order's Random is seeded from the old one's nextLong, so shuffling continues
            // from the old seed chain.
            player.L = new b0_2(newOrder, new Random(oldShuffle.a.nextLong()));
        }
        ArrayList newMediaSourceHolders = new ArrayList();
        for (int i = 0; i < httpFactory.size(); i++) {
            X_2 mediaSourceHolder = new X_2((a_2) httpFactory.get(i), player.p);
            newMediaSourceHolders.add(mediaSourceHolder);
            player.o.add(i, new B_2(mediaSourceHolder.b, mediaSourceHolder.a));
        }
        // The order is given the number of new holders before the timeline is built from player.o
        // and player.L.
        player.L = player.L.a(newMediaSourceHolders.size());
        e0_2 timeline = new e0_2(player.o, player.L);

        boolean x = timeline.p();
        int i2 = timeline.d;
        if (!x && -1 >= i2) throw new V.p_2();
        int h = timeline.a(player.G);

        long startPositionMs = -9223372036854775807L;
        Z_2 playbackInfo = player.G(player.g0, timeline, player.H(timeline, h, startPositionMs));
        int i10 = playbackInfo.e;
        if (h != -1 && i10 != 1) i10 = timeline.p() || h >= i2 ? 4 : 2;
        Z_2 g = playbackInfo.g(i10);
        long W = y_2.L(startPositionMs);
        b0_2 b0Var = player.L;
        E_2 e = new E_2(newMediaSourceHolders, b0Var, h, W);
        player.k.q.a(17, e).b();

        // z is true only when the period identifier changes and the old timeline was not empty; V
        // receives it together with the new info g.
        boolean z = (player.g0.b.a.equals(g.b.a) || player.g0.a.p()) ? false : true;
        player.V(g, 0, z, 4, player.w(g), -1, false);

        long resumePos;
        // Live entries never resume. Other entries read the position that onStop wrote under "r:"
        // plus itemKey. switchItem passes false, so switching always starts at 0.
        if (resumeFromSaved && !((StreamItem) items.get(itemIndex)).kind.equals("live")) {
            String key = PlaylistRepository.itemKey((StreamItem) items.get(itemIndex));
            resumePos = Prefs.sp.getLong("r:".concat(key), 0L);
        } else {
            resumePos = 0L;
        }
        String title;
        if (resumePos > 0) {
            // The seek happens before the text is shown. For example, resumePos 3725000 gives s =
            // 3725, shown as "1:02:05".
            player.j(player.t(), resumePos, false);
            long s = resumePos / 1000;
            title = getString(R.string.resume_from,
                    String.format(Locale.US, "%d:%02d:%02d",
                            s / 3600, s / 60 % 60, s % 60));
        } else {
            title = ((StreamItem) items.get(itemIndex)).name;
        }
        showOsd(title);
        player.J();
        player.P(true);
    }

    @Override
    public final void onStop() {
        C_2 p = player;
        // Only non-live entries with a known positive duration save anything.
        if (p != null && !items.isEmpty() && !((StreamItem) items.get(itemIndex)).kind.equals("live")) {
            long pos = p.v(); long dur = p.A();
            if (dur > 0) {
                String key = PlaylistRepository.itemKey((StreamItem) items.get(itemIndex));
                // Only remember positions away from the very start and the last 30 seconds
                if (pos <= 10000 || pos >= dur - 30000) pos = 0;
                SharedPreferences.Editor editor;
                if (pos > 0) {
                    editor = Prefs.sp.edit().putLong("r:".concat(key), pos);
                } else {
                    editor = Prefs.sp.edit().remove("r:".concat(key));
                }
                editor.apply();
            }
        }
        C_2 p2 = player;
        // K is called and the field cleared, so the next onStart goes through setupPlayer again.
        if (p2 != null) p2.K();
        player = null;
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // Pending hide posts are dropped so hideOsdRunnable never runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void showOsd(String text) {
        osdView.setText(text);
        osdView.setVisibility(View.VISIBLE);
        // Removing before reposting restarts the 3500 ms delay, so quick repeated calls keep the
        // text visible until 3.5 s after the last one.
        handler.removeCallbacks(hideOsdRunnable);
        handler.postDelayed(hideOsdRunnable, 3500L);
    }

    public final void switchItem(int delta) {
        if (items.size() < 2) return;
        // Adding the size keeps the sum non-negative for delta -1. For example, size 5, index 0
        // and delta -1 give (0 - 1 + 5) % 5 = 4.
        itemIndex = (itemIndex + delta + items.size()) % items.size();
        PlaylistRepository.cacheVersion = itemIndex;
        episodeIndex = 0;
        playCurrentItem(false);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events with a non-empty list are handled; every other event, and any key
        // not handled below, goes to the default dispatch.
        if (event.getAction() == 0 && !items.isEmpty()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP: case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Up and down change the entry only for live items, and only when playerView.t
                    // is null or its g() is false; otherwise they fall through to the default
                    // dispatch.
                    if (((StreamItem) items.get(itemIndex)).kind.equals("live")) {
                        d1.r_2 c = playerView.t;
                        if (c != null && c.g()) break;
                        switchItem(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
                        return true;
                    } break;
                case KeyEvent.KEYCODE_CHANNEL_UP: switchItem(-1); return true;
                case KeyEvent.KEYCODE_CHANNEL_DOWN: switchItem(1); return true;
            }
        } return super.dispatchKeyEvent(event);
    }
}

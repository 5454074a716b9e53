/*
 * Plays one entry of the shared playlist in a PlayerView, building the stream address when needed,
 * resuming a saved position and letting keys step between entries. onCreate takes the item list
 * and start index from PlaylistRepository. onStart builds the player with setupPlayer and then
 * calls playCurrentItem. onStop saves the position under "r:" plus the item key and drops the
 * player, so the next onStart builds a new one. Every switch writes the index back to
 * PlaylistRepository.playIndex, and on-screen text is hidden by a delayed post on the
 * main-looper handler.
 */
package com.minelin.playerpro.ui;

import app.iptv.ExtrasHolder;
import app.iptv.HttpFetcher;
import app.iptv.PlaylistRepository;
import app.iptv.StreamItem;
import app.iptv.XtreamApi;

import app.main.PlayerEventListener;
import app.main.PlayerRunnable;
import app.main.SoftwareCodecSelector;

import app.playlist.Playlist;

import app.util.Prefs;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.PlayerView;

import com.minelin.playerpro.R;

import java.util.List;
import java.util.Locale;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class PlayerActivity extends AppCompatActivity {
    public static final int START_INDEX = 0;
    public List items = EmptyList.INSTANCE;
    /**
     * itemIndex always indexes items; switchItem wraps it modulo the list size and mirrors it into
     * PlaylistRepository.playIndex.
     */
    public int itemIndex, reconnectCount;

    public ExoPlayer player;
    public PlayerView playerView;
    public TextView osdView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PlayerRunnable hideOsdRunnable = new PlayerRunnable(this, 0);
    public int profileRetryCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = PlaylistRepository.playQueue;
        // playIndex holds the index of the entry to start with, so the activity opens on the
        // entry the repository points at.
        itemIndex = PlaylistRepository.playIndex;
        // Without items or a selected playlist there is nothing to play, so the activity closes
        // before any view is inflated.
        if (items.isEmpty() || PlaylistRepository.selected == null) {
            finish(); return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
        DefaultLoadControl loadControl;
        // "buf_large" picks between two sets of four values: 30000/120000/5000/10000 or
        // 15000/50000/2500/5000, given as min buffer, max buffer, buffer for playback and buffer
        // for playback after a rebuffer.
        if (Prefs.sp.getBoolean("buf_large", false)) {
            loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(30000, 120000, 5000, 10000).build();
        } else {
            loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 2500, 5000).build();
        }
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        renderersFactory.setEnableDecoderFallback(true);
        if (Prefs.sp.getBoolean("sw_dec", false)) renderersFactory.setMediaCodecSelector(new SoftwareCodecSelector(3));
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
        // The profile at HttpFetcher.lastProfile is capped at profiles.size() - 1, and get is
        // always called, so profiles must hold at least one entry.
        List profiles = HttpFetcher.PROFILES;
        ExtrasHolder profile = (ExtrasHolder)
                profiles.get(RangesKt.coerceAtMost(HttpFetcher.lastProfile,
                        profiles.size() - 1));
        httpFactory.setUserAgent(profile.userAgent);
        httpFactory.setAllowCrossProtocolRedirects(true);
        httpFactory.setConnectTimeoutMs(15000);
        httpFactory.setReadTimeoutMs(30000);
        ExoPlayer.Builder builder = new ExoPlayer.Builder(this, renderersFactory);
        builder.setLoadControl(loadControl);
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, httpFactory), new DefaultExtractorsFactory());
        builder.setMediaSourceFactory(mediaSourceFactory);

        ExoPlayer player = builder.build();
        // The listener is added before setPlayer, so events from the first entry already reach
        // PlayerEventListener.
        PlayerEventListener listener = new PlayerEventListener(this, player);
        player.addListener(listener);

        playerView.setPlayer(player);
        playerView.requestFocus();
        this.player = player;
    }

    public final void playCurrentItem(boolean resumeFromSaved) {
        ExoPlayer player = this.player;
        if (player == null) return;
        StreamItem item = (StreamItem) items.get(itemIndex);
        Playlist selected = PlaylistRepository.selected;
        Intrinsics.checkNotNull(selected);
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
                streamUrl = server + "/movie/" + user + "/" + pass + "/" + id + "." + (item.ext != null ? item.ext : "mp4");
            } else streamUrl = server + "/series/" + user + "/" + pass + "/" + id + "." + (item.ext != null ? item.ext : "mp4");
        } else { streamUrl = fetchedUrl; Intrinsics.checkNotNull(streamUrl); }
        Uri uri = streamUrl != null ? Uri.parse(streamUrl) : null;
        // The HLS MIME type is set only when the address contains ".m3u8";
        // otherwise it stays null.
        String mimeType = StringsKt.contains(streamUrl, ".m3u8", true) ? "application/x-mpegURL" : null;
        player.setMediaItem(new MediaItem.Builder().setUri(uri).setMimeType(mimeType).build());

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
            player.seekTo(player.getCurrentMediaItemIndex(), resumePos);
            long s = resumePos / 1000;
            title = getString(R.string.resume_from,
                    String.format(Locale.US, "%d:%02d:%02d",
                            s / 3600, s / 60 % 60, s % 60));
        } else {
            title = ((StreamItem) items.get(itemIndex)).name;
        }
        showOsd(title);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    public final void onStop() {
        ExoPlayer current = player;
        // Only non-live entries with a known positive duration save anything.
        if (current != null && !items.isEmpty() && !((StreamItem) items.get(itemIndex)).kind.equals("live")) {
            long pos = current.getCurrentPosition(); long dur = current.getDuration();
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
        ExoPlayer released = player;
        // release is called and the field cleared, so the next onStart goes through setupPlayer again.
        if (released != null) released.release();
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
        PlaylistRepository.playIndex = itemIndex;
        reconnectCount = 0;
        playCurrentItem(false);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events with a non-empty list are handled; every other event, and any key
        // not handled below, goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && !items.isEmpty()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP: case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Up and down change the entry only for live items, and only when the controller
                    // is not fully shown; otherwise they fall through to the default dispatch.
                    if (((StreamItem) items.get(itemIndex)).kind.equals("live")) {
                        if (playerView.isControllerFullyVisible()) break;
                        switchItem(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
                        return true;
                    } break;
                case KeyEvent.KEYCODE_CHANNEL_UP: switchItem(-1); return true;
                case KeyEvent.KEYCODE_CHANNEL_DOWN: switchItem(1); return true;
            }
        } return super.dispatchKeyEvent(event);
    }
}

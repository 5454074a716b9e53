/*
 * Reacts to player events for a PlayerActivity, mainly by deciding how to recover when playback
 * fails. Error handling in onPlayerError is an ordered chain. A server rejection rotates the shared
 * HttpFetcher profile index and restarts through the activity's handler. Code 1002 repositions the
 * same player, a live item gets delayed reconnects, and anything else ends as an on-screen message
 * naming the code. The retry counters profileRetryCount and reconnectCount live on the activity and
 * only grow here; onPlaybackStateChanged and the activity's switchItem reset reconnectCount.
 */
package app.main;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;

import app.iptv.HttpFetcher;
import app.iptv.StreamItem;

import com.minelin.playerpro.ui.PlayerActivity;

import java.util.List;

public final class PlayerEventListener implements Player.Listener {
    /**
     * Shared with the PlayerRunnable instances posted below, which receive the same activity; it
     * supplies the retry counters, the handler, the item list and index, and the OSD and string
     * lookups.
     */
    public final PlayerActivity activity;
    /**
     * The player whose errors arrive in onPlayerError; only the 1002 branch acts on it directly.
     */
    public final ExoPlayer player;

    public PlayerEventListener(PlayerActivity activity, ExoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    /**
     * Playback state 3 clears reconnectCount, so each later run of live failures starts again with
     * three delayed reconnects; other states leave the counter as it is.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            activity.reconnectCount = 0;
        }
    }

    /**
     * Exactly one recovery path runs per error, tested in a fixed order: profile rotation (which
     * returns early), the 1002 seek, the live reconnect, then the message. A rejection with no
     * profiles left is not dropped but falls through to the later checks.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        // Only an invalid HTTP response code as cause yields a status number; any other cause, or no
        // cause at all, leaves responseCode null, so the rotation check below is skipped.
        HttpDataSource.InvalidResponseCodeException responseException = error.getCause() instanceof HttpDataSource.InvalidResponseCodeException ? (HttpDataSource.InvalidResponseCodeException) error.getCause() : null;
        Integer responseCode = null;
        if (responseException != null) {
            // The response code of the cause is the number tested against 401, 403 and 456.
            responseCode = responseException.responseCode;
        }
        // Rejected by the server: move on to the next profile and retry
        if (responseCode != null && responseCode.intValue() == 401 || (responseCode != null && responseCode.intValue() == 403) || (responseCode != null && responseCode.intValue() == 456)) {
            List profiles = HttpFetcher.PROFILES;
            // Caps rotation at one retry per remaining profile: with three profiles profileRetryCount
            // may go from 0 to 1 to 2, and the third rejection falls through. An empty profile
            // list makes the bound -1, so no rotation happens.
            if (activity.profileRetryCount < profiles.size() - 1) {
                activity.profileRetryCount++;
                // Advances the shared profile index with wraparound, e.g. index 2 of 3 becomes (2
                // + 1) % 3 = 0, so each retry uses a different profile even when the starting
                // index was not 0.
                HttpFetcher.lastProfile = (HttpFetcher.lastProfile + 1) % profiles.size();
                // Posting to the handler runs the retry after this callback returns rather than
                // inside it, and the return skips every other branch.
                activity.handler.post(new PlayerRunnable(activity, 1));
                return;
            }
        }
        // error.errorCode holds the code that the switch below translates, where 1002 is listed as
        // ERROR_CODE_BEHIND_LIVE_WINDOW. It is tested before the live check, so it never uses up a
        // live reconnect attempt.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // Fell behind the live window: jump back to the default position and prepare again
            this.player.seekToDefaultPosition();
            this.player.prepare();
        } else if (((StreamItem) activity.items.get(activity.itemIndex)).kind.equals("live") && activity.reconnectCount < 3) {
            // Live streams get up to three delayed reconnect attempts
            activity.reconnectCount++;
            // With reconnectCount already incremented, three consecutive live failures take it to 1,
            // 2 and 3. A fourth failure before state 3 resets it sees 3 and drops to the message
            // branch. The string resource is shown as an OSD notice first.
            String notice = activity.getString(2131755147);
            activity.showOsd(notice);
            // Each reconnect waits 3000 ms, so the attempts are spaced at least three seconds
            // after their failures.
            activity.handler.postDelayed(new PlayerRunnable(activity, 2), 3000L);
        } else {
            // The code is mapped to its constant name only for display. Non-live items end here,
            // as do live items out of reconnects and rejections with no profile left that match
            // neither earlier branch.
            int errorCode = error.errorCode;
            String name;
            switch (errorCode) {
                case -110:
                    name = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                    break;
                case -109:
                    name = "ERROR_CODE_END_OF_PLAYLIST";
                    break;
                case -108:
                    name = "ERROR_CODE_SETUP_REQUIRED";
                    break;
                case -107:
                    name = "ERROR_CODE_SKIP_LIMIT_REACHED";
                    break;
                case -106:
                    name = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                    break;
                case -105:
                    name = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                    break;
                case -104:
                    name = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                    break;
                case -103:
                    name = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                    break;
                case -102:
                    name = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                    break;
                case -100:
                    name = "ERROR_CODE_DISCONNECTED";
                    break;
                case -6:
                    name = "ERROR_CODE_NOT_SUPPORTED";
                    break;
                case -4:
                    name = "ERROR_CODE_PERMISSION_DENIED";
                    break;
                case -3:
                    name = "ERROR_CODE_BAD_VALUE";
                    break;
                case -2:
                    name = "ERROR_CODE_INVALID_STATE";
                    break;
                case 1000:
                    name = "ERROR_CODE_UNSPECIFIED";
                    break;
                case 1001:
                    name = "ERROR_CODE_REMOTE_ERROR";
                    break;
                case 1002:
                    name = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                    break;
                case 1003:
                    name = "ERROR_CODE_TIMEOUT";
                    break;
                case 1004:
                    name = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                    break;
                case 2000:
                    name = "ERROR_CODE_IO_UNSPECIFIED";
                    break;
                case 2001:
                    name = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                    break;
                case 2002:
                    name = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                    break;
                case 2003:
                    name = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                    break;
                case 2004:
                    name = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                    break;
                case 2005:
                    name = "ERROR_CODE_IO_FILE_NOT_FOUND";
                    break;
                case 2006:
                    name = "ERROR_CODE_IO_NO_PERMISSION";
                    break;
                case 2007:
                    name = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                    break;
                case 2008:
                    name = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                    break;
                case 3001:
                    name = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                    break;
                case 3002:
                    name = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                    break;
                case 3003:
                    name = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                    break;
                case 3004:
                    name = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                    break;
                case 4001:
                    name = "ERROR_CODE_DECODER_INIT_FAILED";
                    break;
                case 4002:
                    name = "ERROR_CODE_DECODER_QUERY_FAILED";
                    break;
                case 4003:
                    name = "ERROR_CODE_DECODING_FAILED";
                    break;
                case 4004:
                    name = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                    break;
                case 4005:
                    name = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                    break;
                case 4006:
                    name = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                    break;
                case 5001:
                    name = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                    break;
                case 5002:
                    name = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                    break;
                case 5003:
                    name = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                    break;
                case 5004:
                    name = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                    break;
                case 6000:
                    name = "ERROR_CODE_DRM_UNSPECIFIED";
                    break;
                case 6001:
                    name = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                    break;
                case 6002:
                    name = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                    break;
                case 6003:
                    name = "ERROR_CODE_DRM_CONTENT_ERROR";
                    break;
                case 6004:
                    name = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                    break;
                case 6005:
                    name = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                    break;
                case 6006:
                    name = "ERROR_CODE_DRM_SYSTEM_ERROR";
                    break;
                case 6007:
                    name = "ERROR_CODE_DRM_DEVICE_REVOKED";
                    break;
                case 6008:
                    name = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                    break;
                case 7000:
                    name = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                    break;
                case 7001:
                    name = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                    break;
                default:
                    // Unlisted codes are split by size: 1005 gives "invalid error code", while
                    // 1000000 and anything larger gives "custom error code". An unlisted negative
                    // such as -101 is also "invalid error code".
                    name = errorCode >= 1000000 ? "custom error code" : "invalid error code";
                    break;
            }
            // The name is the format argument of a string resource, so the user sees the constant
            // text instead of the number; nothing is retried after this.
            String message = activity.getString(2131755137, new Object[]{name});
            activity.showOsd(message);
        }
    }

    /**
     * The remaining Player.Listener callbacks have empty bodies, so those player events are ignored
     * and only onPlaybackStateChanged and onPlayerError change anything.
     */
    @Override
    public void onDeviceVolumeChanged(int value, boolean flag) {
    }

    @Override
    public void onTracksChanged(Tracks value) {
    }

    @Override
    public void onCues(CueGroup value) {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata value) {
    }

    @Override
    public void onIsLoadingChanged(boolean flag) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize value) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int value) {
    }

    @Override
    public void onMetadata(Metadata value) {
    }

    @Override
    public void onMediaItemTransition(MediaItem value, int code) {
    }

    @Override
    public void onRepeatModeChanged(int value) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters value) {
    }

    @Override
    public void onIsPlayingChanged(boolean flag) {
    }

    @Override
    public void onSurfaceSizeChanged(int first, int second) {
    }

    @Override
    public void onAudioSessionIdChanged(int value) {
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes value) {
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters value) {
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldValue, Player.PositionInfo newValue, int value) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean flag) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean flag) {
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException value) {
    }

    @Override
    public void onCues(List list) {
    }

    @Override
    public void onPlayWhenReadyChanged(boolean flag, int value) {
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands value) {
    }
}

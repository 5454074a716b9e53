/*
 * An IOException for playlist failures, carrying extra detail text beside its message.
 */
package app.iptv;

import java.io.IOException;

public final class PlaylistException extends IOException {
    public final String details;

    public PlaylistException(String message, String details) {
        super(message);
        this.details = details;
    }
}

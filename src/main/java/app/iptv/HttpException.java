/*
 * An IOException carrying an HTTP status code, with message "HTTP <code>" and separate detail
 * text.
 */
package app.iptv;

import java.io.IOException;

public final class HttpException extends IOException {
    public final int code;
    public final String details;

    public HttpException(int code, String details) {
        super("HTTP " + code);
        this.code = code; this.details = details;
    }
}

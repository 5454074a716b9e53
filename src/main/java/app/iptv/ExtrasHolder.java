/*
 * Holds two strings and a map of extra string pairs, all fixed at construction and exposed as
 * public final fields.
 */
package app.iptv;

import java.util.Map;

public final class ExtrasHolder {
    public final String name;
    public final String userAgent;
    public final Map<String, String> headers;

    public ExtrasHolder(String name, String userAgent, Map<String, String> headers) {
        this.name = name; this.userAgent = userAgent; this.headers = headers;
    }
}

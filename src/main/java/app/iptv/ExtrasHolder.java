/*
 * Holds two strings and a map of extra string pairs, all fixed at construction and exposed as
 * public final fields.
 */
package app.iptv;

import java.util.Map;

public final class ExtrasHolder {
    public final String primary;
    public final String secondary;
    public final Map<String, String> extra;

    public ExtrasHolder(String primary, String secondary, Map<String, String> extra) {
        this.primary = primary; this.secondary = secondary; this.extra = extra;
    }
}

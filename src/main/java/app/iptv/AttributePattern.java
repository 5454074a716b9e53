/*
 * The key="value" attributes of an #EXTINF line: group 1 is the key, group 2 the value.
 */
package app.iptv;

import kotlin.text.Regex;

public final class AttributePattern {
    public static final Regex regex = new Regex("([A-Za-z0-9_-]+)=\"([^\"]*)\"");
}

/*
 * Line handler for M3U playlist text, called once per line, that turns #EXTINF metadata plus the
 * URL line after it into PlaylistEntry objects. The four constructor references are shared with
 * the caller. attributes, pendingTitle and pendingGroup carry metadata from tag lines to the next
 * URL line, and entries collects the results. Lines must be fed in file order. attributes must
 * already hold a Map before the first URL line, because it is cast and read there.
 */
package app.iptv;

import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class M3uParser implements Function1 {
    public final Ref.ObjectRef attributes;
    public final Ref.ObjectRef pendingTitle;
    public final Ref.ObjectRef pendingGroup;
    public final ArrayList entries;

    public M3uParser(Ref.ObjectRef attributes, Ref.ObjectRef pendingTitle, Ref.ObjectRef pendingGroup, ArrayList entries) {
        this.attributes = attributes; this.pendingTitle = pendingTitle; this.pendingGroup = pendingGroup; this.entries = entries;
    }

    @Override
    public Object invoke(Object obj) {
        String rawLine = (String)obj;
        String line = StringsKt.removePrefix(StringsKt.trim((CharSequence) rawLine).toString(), "\ufeff");
        if(line.length() == 0) {
            return Unit.INSTANCE;
        }
        if(StringsKt.startsWith(line, "#EXTINF", true)) {
            String s = StringsKt.substringAfter(line, ':', "");
            int length = s.length();
            int comma = 0;
            int quote = 0;
            // first comma outside double quotes separates attributes from the title
            while(true) {
                // Reaching the end with no unquoted comma leaves comma at -1, meaning the line has
                // no title.
                if(comma >= length) {
                    comma = -1;
                    break;
                }
                char ch = s.charAt(comma);
                if(ch == '"') {
                    // quote flips between 0 and 1 on each double quote, so commas inside quoted
                    // values are skipped: in tvg-name="A, B",Chan the comma after the closing
                    // quote is the one chosen.
                    quote ^= 1;
                }
                else if(ch == ',' && quote == 0) {
                    break;
                }
                comma++;
            }
            String attributeText;
            if(comma >= 0) {
                attributeText = s.substring(0, comma);
            }
            else {
                attributeText = s;
            }
            Regex regex = AttributePattern.regex;
            Map attributeMap = new LinkedHashMap<>();
            Iterator iterator = regex.findAll(attributeText, 0).iterator();
            while(iterator.hasNext()) {
                MatchResult match = (MatchResult)iterator.next();
                List groups = match.getGroupValues();
                // Group 1 of each match is the key, lowercased with Locale.ROOT so the result does
                // not depend on the device locale. Group 2 is the value, and a repeated key keeps
                // its last value.
                String key = ((String)groups.get(1)).toLowerCase(Locale.ROOT);
                attributeMap.put(key, groups.get(2));
            }
            this.attributes.element = attributeMap;
            String title;
            if(comma >= 0) {
                String titleText = s.substring(comma + 1);
                title = StringsKt.trim((CharSequence) titleText).toString();
            }
            else {
                title = null;
            }
            this.pendingTitle.element = title;
            // Clearing the group here drops any #EXTGRP seen before this #EXTINF, so a group
            // applies only when it follows the #EXTINF line.
            this.pendingGroup.element = null;
            return Unit.INSTANCE;
        }
        if(StringsKt.startsWith(line, "#EXTGRP:", true)) {
            this.pendingGroup.element = StringsKt.trim((CharSequence) StringsKt.substringAfter(line, ':', line)).toString();
            return Unit.INSTANCE;
        }
        // Remaining # lines are ignored and leave the pending metadata untouched.
        if(StringsKt.startsWith(line, "#", false)) {
            return Unit.INSTANCE;
        }
        // Anything else is taken as the stream URL. The name comes from the pending title, then a
        // non-empty tvg-name attribute, then the URL line's text after its last slash.
        String name = (String)this.pendingTitle.element;
        if(name == null || name.length() <= 0) {
            name = (String)((Map)this.attributes.element).get("tvg-name");
            if(name == null || name.length() <= 0) {
                name = null;
            }
            if(name == null) {
                name = StringsKt.substringAfterLast(line, '/', line);
            }
        }
        // group-title wins unless it is missing or blank. Otherwise the #EXTGRP value is
        // used, then the literal Uncategorized, so group is never null.
        String group = (String)((Map)this.attributes.element).get("group-title");
        if(group == null || StringsKt.isBlank(group)) {
            group = (String)this.pendingGroup.element;
            if(group == null || StringsKt.isBlank(group)) {
                group = null;
            }
            if(group == null) {
                group = "Uncategorized";
            }
        }
        String rawLogo = (String)((Map)this.attributes.element).get("tvg-logo");
        String logo = rawLogo != null && !StringsKt.isBlank(rawLogo) ? rawLogo : null;
        String rawTvgId = (String)((Map)this.attributes.element).get("tvg-id");
        String tvgId = rawTvgId != null && !StringsKt.isBlank(rawTvgId) ? rawTvgId : null;
        this.entries.add(new PlaylistEntry(name, line, group, logo, tvgId));
        // Resetting to an empty map and nulls stops metadata leaking into a following bare URL
        // line, which then falls back to its last path part for its name and to Uncategorized for its group.
        this.attributes.element = MapsKt.emptyMap();
        this.pendingTitle.element = null;
        this.pendingGroup.element = null;
        return Unit.INSTANCE;
    }
}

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
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.EmptyMap;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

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
        String line = a2.h_2.t0(a2.h_2.B0(rawLine).toString(), "\ufeff");
        if(line.length() == 0) {
            return Unit.INSTANCE;
        }
        if(a2.p_2.g0(line, "#EXTINF", true)) {
            String s = a2.h_2.w0(line, ':', "");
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
            String s1;
            if(comma >= 0) {
                s1 = s.substring(0, comma);
            }
            else {
                s1 = s;
            }
            K1.b_2 regex = AttributePattern.regex;
            if(s1.length() < 0) {
                throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + s1.length());
            }
            a2.f_2 firstMatch = new a2.f_2(regex, s1, 0);
            a2.g_2 nextMatch = a2.g_2.q;
            L1.o_2 matches = new L1.o_2(firstMatch);
            Map attributeMap = new LinkedHashMap<>();
            Z1.f_2 iterator = new Z1.f_2(matches);
            while(iterator.hasNext()) {
                a2.e match = (a2.e)iterator.next();
                if(match.c == null) {
                    match.c = new a2.d_2(match);
                }
                a2.d_2 groups = match.c;
                Intrinsics.checkNotNull(groups);
                // Group 1 of each match is the key, lowercased with Locale.ROOT so the result does
                // not depend on the device locale. Group 2 is the value, and a repeated key keeps
                // its last value.
                String key = ((String)groups.get(1)).toLowerCase(Locale.ROOT);
                if(match.c == null) {
                    match.c = new a2.d_2(match);
                }
                a2.d_2 values = match.c;
                Intrinsics.checkNotNull(values);
                attributeMap.put(key, values.get(2));
            }
            this.attributes.element = attributeMap;
            String title;
            if(comma >= 0) {
                String s5 = s.substring(comma + 1);
                title = a2.h_2.B0(s5).toString();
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
        if(a2.p_2.g0(line, "#EXTGRP:", true)) {
            this.pendingGroup.element = a2.h_2.B0(a2.h_2.w0(line, ':', line)).toString();
            return Unit.INSTANCE;
        }
        // Remaining # lines are ignored and leave the pending metadata untouched.
        if(a2.p_2.g0(line, "#", false)) {
            return Unit.INSTANCE;
        }
        // Anything else is taken as the stream URL. The name comes from the pending title, then a
        // non-empty tvg-name attribute, then y0 applied to the URL line.
        String name = (String)this.pendingTitle.element;
        if(name == null || name.length() <= 0) {
            name = (String)((Map)this.attributes.element).get("tvg-name");
            if(name == null || name.length() <= 0) {
                name = null;
            }
            if(name == null) {
                name = a2.h_2.y0(line, '/', line);
            }
        }
        // group-title wins unless it is missing or rejected by p0. Otherwise the #EXTGRP value is
        // used, then the literal Uncategorized, so group is never null.
        String group = (String)((Map)this.attributes.element).get("group-title");
        if(group == null || a2.h_2.p0(group)) {
            group = (String)this.pendingGroup.element;
            if(group == null || a2.h_2.p0(group)) {
                group = null;
            }
            if(group == null) {
                group = "Uncategorized";
            }
        }
        String s6 = (String)((Map)this.attributes.element).get("tvg-logo");
        String logo = s6 != null && !a2.h_2.p0(s6) ? s6 : null;
        String s7 = (String)((Map)this.attributes.element).get("tvg-id");
        String s8 = s7 != null && !a2.h_2.p0(s7) ? s7 : null;
        this.entries.add(new PlaylistEntry(name, line, group, logo, s8));
        // Resetting to an empty map and nulls stops metadata leaking into a following bare URL
        // line, which then falls back to y0 for its name and to Uncategorized for its group.
        this.attributes.element = EmptyMap.INSTANCE;
        this.pendingTitle.element = null;
        this.pendingGroup.element = null;
        return Unit.INSTANCE;
    }
}

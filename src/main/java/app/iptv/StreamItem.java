/*
 * Immutable description of one playable item: its kind, id, display name and category, plus an
 * optional logo, URL, guide id and extension. StreamIndex groups these by kind, and equality
 * covers all eight fields.
 */
package app.iptv;

import kotlin.jvm.internal.Intrinsics;

public final class StreamItem {
    public final String kind;
    public final String id;
    public final String name;
    public final String logo;
    public final String category;
    public final String url;
    public final String epg;
    public final String ext;

    /**
     * Arguments are stored exactly as given; nothing here checks or copies them.
     */
    public StreamItem(String kind, String id, String name, String logo, String category, String url, String epg, String ext) {
        this.kind = kind; this.id = id; this.name = name; this.logo = logo; this.category = category; this.url = url; this.epg = epg; this.ext = ext;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StreamItem)) return false;
        if (!Intrinsics.areEqual(this.kind, ((StreamItem)other).kind)) return false;
        if (!Intrinsics.areEqual(this.id, ((StreamItem)other).id)) return false;
        if (!Intrinsics.areEqual(this.name, ((StreamItem)other).name)) return false;
        if (!Intrinsics.areEqual(this.logo, ((StreamItem)other).logo)) return false;
        if (!Intrinsics.areEqual(this.category, ((StreamItem)other).category)) return false;
        if (!Intrinsics.areEqual(this.url, ((StreamItem)other).url)) return false;
        if (!Intrinsics.areEqual(this.epg, ((StreamItem)other).epg)) return false;
        return Intrinsics.areEqual(this.ext, ((StreamItem)other).ext);
    }
    /**
     * Hashes the eight fields in declaration order with the 31 multiplier. logo, url, epg and ext
     * may be null and count as 0, while kind, id, name and category are dereferenced and so must
     * be non-null.
     */
    public int hashCode() { int ret = this.kind.hashCode() * 31; ret = (ret + this.id.hashCode()) * 31; ret = (ret + this.name.hashCode()) * 31; ret = (ret + (this.logo == null ? 0 : this.logo.hashCode())) * 31; ret = (ret + this.category.hashCode()) * 31; ret = (ret + (this.url == null ? 0 : this.url.hashCode())) * 31; ret = (ret + (this.epg == null ? 0 : this.epg.hashCode())) * 31; return ret + (this.ext == null ? 0 : this.ext.hashCode());
    }
    /**
     * Absent optional fields print as the text null, because string concatenation renders null
     * that way.
     */
    public String toString() { return "Item(kind=" + kind + ", id=" + id + ", name=" + name + ", logo=" + logo + ", cat=" + category + ", url=" + url + ", epg=" + epg + ", ext=" + ext + ")"; }
}

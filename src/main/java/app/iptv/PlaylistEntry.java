/*
 * Immutable record of one playlist channel as M3uParser emits it: display name, stream URL, group
 * title, and optional logo and tvg-id. Equality covers all five fields.
 */
package app.iptv;

import kotlin.jvm.internal.Intrinsics;

public final class PlaylistEntry {
    public final String name;
    public final String url;
    public final String group;
    public final String logo;
    public final String tvgId;

    public PlaylistEntry(String name, String url, String group, String logo, String tvgId) {
        this.name = name; this.url = url; this.group = group; this.logo = logo; this.tvgId = tvgId;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlaylistEntry)) return false;
        if (!Intrinsics.areEqual(this.name, ((PlaylistEntry)other).name)) return false;
        if (!Intrinsics.areEqual(this.url, ((PlaylistEntry)other).url)) return false;
        if (!Intrinsics.areEqual(this.group, ((PlaylistEntry)other).group)) return false;
        if (!Intrinsics.areEqual(this.logo, ((PlaylistEntry)other).logo)) return false;
        return Intrinsics.areEqual(this.tvgId, ((PlaylistEntry)other).tvgId);
    }
    /**
     * name, url and group are dereferenced here and must be non-null; logo and tvgId may be null
     * and hash as 0. M3uParser always supplies a group, defaulting to Uncategorized.
     */
    public int hashCode() { int ret = this.name.hashCode() * 31; ret = (ret + this.url.hashCode()) * 31; ret = (ret + this.group.hashCode()) * 31; ret = (ret + (this.logo == null ? 0 : this.logo.hashCode())) * 31; return ret + (this.tvgId == null ? 0 : this.tvgId.hashCode());
    }
    public String toString() { return "Entry(name=" + name + ", url=" + url + ", group=" + group + ", logo=" + logo + ", tvgId=" + tvgId + ")"; }
}

/*
 * Immutable programme-guide entry: a title with start and end times, which ShortEpgLoader fills in
 * milliseconds; equality and hashing cover all three fields.
 */
package app.iptv;

import kotlin.jvm.internal.Intrinsics;

public final class EpgEntry {
    public final String title;
    public final long start;
    public final long end;

    /**
     * Parameters come as start, end, title, which differs from the order the fields are declared
     * in, so callers must pass them in this order.
     */
    public EpgEntry(long start, long end, String title) {
        this.title = title; this.start = start; this.end = end;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EpgEntry)) return false;
        if (!Intrinsics.areEqual(this.title, ((EpgEntry)other).title)) return false;
        if (this.start != ((EpgEntry)other).start) return false;
        return this.end == ((EpgEntry)other).end;
    }
    /**
     * Each long is folded to an int by XORing its high and low 32 bits before the usual multiply
     * by 31.
     */
    public int hashCode() { int ret = this.title.hashCode() * 31; ret = (ret + (int)(this.start ^ (this.start >>> 32))) * 31; return ret + (int)(this.end ^ (this.end >>> 32));
    }
    public String toString() { return "EpgEntry(title=" + this.title + ", start=" + this.start + ", end=" + this.end + ")"; }
}

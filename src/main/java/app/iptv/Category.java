/*
 * Immutable value record for a category made of three strings. Fields are compared one by one, so
 * two instances with the same id, name and kind are equal and hash alike.
 */
package app.iptv;

import kotlin.jvm.internal.Intrinsics;

public final class Category {
    public final String id;
    public final String name;
    public final String kind;

    public Category(String id, String name, String kind) {
        this.id = id; this.name = name; this.kind = kind;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Category)) return false;
        if (!Intrinsics.areEqual(this.id, ((Category)other).id)) return false;
        if (!Intrinsics.areEqual(this.name, ((Category)other).name)) return false;
        return Intrinsics.areEqual(this.kind, ((Category)other).kind);
    }
    /**
     * Combines the hashes as (id*31 + name)*31 + kind. All three fields must be non-null here,
     * unlike equals, which uses a null-safe comparison.
     */
    public int hashCode() { int ret = id.hashCode() * 31; ret = (ret + name.hashCode()) * 31; return ret + kind.hashCode();
    }
    public String toString() { return "Cat(id=" + id + ", name=" + name + ", kind=" + kind + ")"; }
}

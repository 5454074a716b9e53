/*
 * Raw Comparator whose behaviour is fixed by kind when it is built. Callers must pass elements of
 * the type that kind expects, or the casts throw ClassCastException.
 */
package app.iptv;

import java.util.Comparator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Comparator chosen by kind: 0 orders map entries by their numeric key (non-numeric keys last),
 * any other kind orders EPG entries by start.
 */
public final class OrderComparator implements Comparator {
    public final int kind;
    public OrderComparator(int kind) {
        this.kind = kind;
    }
    @Override
    public int compare(Object a, Object b) {
        switch (this.kind) {
            case 0: {
                Map.Entry epgByDisplayOrder = (Map.Entry) a;
                String epgForChannel = (String) epgByDisplayOrder.getKey();
                Integer rawUserGroup = StringsKt.toIntOrNull(epgForChannel);
                // A key that gives no number maps to Integer.MAX_VALUE, so the keys "10", "2" and
                // "x" sort as "2", "10", "x".
                int catId = rawUserGroup == null ? Integer.MAX_VALUE : rawUserGroup.intValue();
                Map.Entry entry2 = (Map.Entry) b;
                Object programs = entry2.getKey();
                String str = (String) programs;
                Integer integer = StringsKt.toIntOrNull(str);
                return Intrinsics.compare(catId, integer == null ? Integer.MAX_VALUE : integer.intValue());
            }
            default:
                return Intrinsics.compare(((EpgEntry) a).start, ((EpgEntry) b).start);
        }
    }
}

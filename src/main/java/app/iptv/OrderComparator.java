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
                Map.Entry entry1 = (Map.Entry) a;
                String key1 = (String) entry1.getKey();
                Integer number1 = StringsKt.toIntOrNull(key1);
                // A key that gives no number maps to Integer.MAX_VALUE, so the keys "10", "2" and
                // "x" sort as "2", "10", "x".
                int rank1 = number1 == null ? Integer.MAX_VALUE : number1.intValue();
                Map.Entry entry2 = (Map.Entry) b;
                Object rawKey2 = entry2.getKey();
                String key2 = (String) rawKey2;
                Integer number2 = StringsKt.toIntOrNull(key2);
                return Intrinsics.compare(rank1, number2 == null ? Integer.MAX_VALUE : number2.intValue());
            }
            default:
                return Intrinsics.compare(((EpgEntry) a).start, ((EpgEntry) b).start);
        }
    }
}

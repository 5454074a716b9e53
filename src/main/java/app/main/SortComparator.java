/*
 * Orders records by a single comparable value through ComparisonsKt.compareValues; the kind fixed
 * at construction is kept for the callers that pass one.
 */
package app.main;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object object0, Object object1) {
        return ComparisonsKt.compareValues((Comparable) object0, (Comparable) object1);
    }
}

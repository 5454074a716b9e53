/*
 * Orders records of three unrelated types, with the kind fixed at construction choosing the rule.
 * Kind 0, and any value other than 1, compares a single field through AppUtils.compareValues,
 * while kind 1 ranks g1.n_2 entries by several fields in turn.
 */
package app.main;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object object0, Object object1) {
        switch (kind) {
            case 0:
                return AppUtils.compareValues(((j0.o_2) object0).g, ((j0.o_2) object1).g);
            case 1:
                g1.n_2 task = (g1.n_2) object0;
                g1.n_2 other = (g1.n_2) object1;
                RecyclerView view = task.d;
                // Tasks without a view go last, immediate ones first
                if ((view == (RecyclerView) null) != (other.d == (RecyclerView) null)) {
                    return view == null ? 1 : -1;
                } else {
                    boolean immediate = task.a;
                    if (immediate == other.a) {
                        // Ties on view and a are broken by b in descending order: b values 5 and 2
                        // give 2 - 5 = -3, so the entry with 5 comes first.
                        int i3 = other.b;
                        int i4 = task.b;
                        int i5 = i3 - i4;
                        if (i5 != 0) {
                            return i5;
                        }
                        // Next comes c in ascending order; entries with equal b and c compare as
                        // equal.
                        int i = task.c - other.c;
                        if (i != 0) {
                            return i;
                        }
                        return 0;
                    } else {
                        return !immediate ? 1 : -1;
                    }
                }
            default:
                return AppUtils.compareValues(((x2.f_2) object0).a, ((x2.f_2) object1).a);
        }
    }
}

/*
 * Passes row clicks to the owning adapter's click callback as a boxed position. Action 0 is for
 * item rows, and any other value is for category rows.
 */
package app.main;

import android.view.View;

import app.fn.Fn1;
import app.list.RowAdapter;
import app.list.RowHolder;

public final class ItemClickListener implements View.OnClickListener {
    public final int action;
    public final RowHolder holder;
    public final RowAdapter adapter;

    public ItemClickListener(RowHolder rowHolder, RowAdapter rowAdapter, int n) {
        this.action = n;
        this.holder = rowHolder;
        this.adapter = rowAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                // A negative position becomes null and the click is dropped, so the callback only
                // ever gets an index of zero or more.
                int n = ((ItemHolder) this.holder).position();
                Integer n2 = n;
                if (n < 0) {
                    n2 = null;
                }
                if (n2 != null) {
                    ((ItemAdapter) this.adapter).clickListener.invoke(n2);
                }
                return;
            }
            default: {
                // The default branch expects a TextViewHolder inside a CategoryAdapter; any other
                // pairing with this action code throws ClassCastException.
                int n = ((TextViewHolder) this.holder).position();
                Integer n2 = n;
                if (n < 0) {
                    n2 = null;
                }
                if (n2 != null) {
                    ((Fn1) ((CategoryAdapter) this.adapter).clickListener).invoke(n2);
                }
                return;
            }
        }
    }
}

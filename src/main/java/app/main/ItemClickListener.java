/*
 * Passes row clicks to the owning adapter's click callback as a boxed position. Action 0 is for
 * item rows, and any other value is for category rows.
 */
package app.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;

public final class ItemClickListener implements View.OnClickListener {
    public final int action;
    public final RecyclerView.ViewHolder holder;
    public final RecyclerView.Adapter adapter;

    public ItemClickListener(RecyclerView.ViewHolder rowHolder, RecyclerView.Adapter rowAdapter, int n) {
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
                int n = ((ItemHolder) this.holder).getBindingAdapterPosition();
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
                // The default branch expects a TextViewHolder inside an OptionsAdapter; any other
                // pairing with this action code throws ClassCastException.
                int n = ((TextViewHolder) this.holder).getBindingAdapterPosition();
                Integer n2 = n;
                if (n < 0) {
                    n2 = null;
                }
                if (n2 != null) {
                    ((Function1) ((OptionsAdapter) this.adapter).first).invoke(n2);
                }
                return;
            }
        }
    }
}

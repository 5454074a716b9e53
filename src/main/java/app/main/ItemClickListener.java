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

    public ItemClickListener(RecyclerView.ViewHolder rowHolder, RecyclerView.Adapter rowAdapter, int action) {
        this.action = action;
        this.holder = rowHolder;
        this.adapter = rowAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                // A negative position becomes null and the click is dropped, so the callback only
                // ever gets an index of zero or more.
                int position = ((ItemHolder) this.holder).getBindingAdapterPosition();
                Integer boxed = position;
                if (position < 0) {
                    boxed = null;
                }
                if (boxed != null) {
                    ((ItemAdapter) this.adapter).clickListener.invoke(boxed);
                }
                return;
            }
            default: {
                // The default branch expects a TextViewHolder inside an OptionsAdapter; any other
                // pairing with this action code throws ClassCastException.
                int position = ((TextViewHolder) this.holder).getBindingAdapterPosition();
                Integer boxed = position;
                if (position < 0) {
                    boxed = null;
                }
                if (boxed != null) {
                    ((Function1) ((OptionsAdapter) this.adapter).clickListener).invoke(boxed);
                }
                return;
            }
        }
    }
}

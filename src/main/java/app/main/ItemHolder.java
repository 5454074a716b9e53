/*
 * Holds the thumbnail and title views of one item row. They are looked up once by id when the
 * holder is created, so binding never searches the view tree again.
 */
package app.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemHolder
extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView title;

    public ItemHolder(View view) {
        super(view);
        // Both ids must exist in each of the two row layouts that ItemAdapter can inflate, or the
        // casts and later binding fail.
        View thumbnailView = view.findViewById(2131361970);
        this.thumbnail = (ImageView) thumbnailView;
        View titleView = view.findViewById(2131361978);
        this.title = (TextView) titleView;
    }
}

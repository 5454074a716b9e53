/*
 * Shows a list of StreamItem objects as rows with a title and a thumbnail. Each row comes from one
 * of two layouts picked by the compact flag. Every row wires click, long-click and focus listeners
 * that call the three Function1 callbacks with the row position. Binding puts a star before favourite
 * titles and loads the logo through one shared, lazily created image loader, falling back to a
 * fixed drawable.
 */
package app.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.iptv.StreamItem;
import app.playlist.PlaylistFunction;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class ItemAdapter
extends RecyclerView.Adapter {
    /**
     * Fixed at construction; it picks the row layout in onCreateViewHolder for every row.
     */
    public final boolean compact;
    public final Function1 clickListener;
    public final Function1 longClickListener;
    public final Function1 focusListener;
    /**
     * Starts as the shared empty list, so getItemCount returns 0 until data is set; assigning a
     * new list does not notify observers by itself.
     */
    public List items;
    /**
     * Decides for each item whether the title gets the star; it must return a Boolean, or the cast
     * in onBindViewHolder fails.
     */
    public Function1 favoriteCheck;

    public ItemAdapter(boolean compact, Function1 onClick, Function1 onLong, Function1 onFocus) {
        super();
        this.compact = compact;
        this.clickListener = onClick;
        this.longClickListener = onLong;
        this.focusListener = onFocus;
        this.items = EmptyList.INSTANCE;
        this.favoriteCheck = new PlaylistFunction(7);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        StreamItem item = (StreamItem) this.items.get(position);
        // For example, a favourite named News shows as "★ News", and a non-favourite shows just
        // News.
        itemHolder.title.setText(((Boolean) this.favoriteCheck.invoke(item)).booleanValue() ? "★ " + item.name : item.name);
        String logo = item.logo;
        // A null or blank logo skips the loader and sets the fallback image directly, so a
        // recycled row never keeps an old thumbnail.
        if (logo != null && !StringsKt.isBlank(logo)) {
            ImageView thumbnail = itemHolder.thumbnail;
            String url = item.logo;
            Context context = thumbnail.getContext();
            // the shared loader is created once, from the application when it can provide one
            ImageLoader loader = Coil.imageLoader(context);
            ImageRequest.Builder request = new ImageRequest.Builder(thumbnail.getContext());
            request.data(url);
            request.target(thumbnail);
            // The same drawable serves as placeholder and error image, matching the one used for
            // blank logos.
            request.placeholder(2131230899);
            request.error(2131230899);
            loader.enqueue(request.build());
        } else {
            itemHolder.thumbnail.setImageResource(2131230899);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout parameters but not attached, as the last argument
        // is false.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.compact ? 2131558446 : 2131558447, parent, false);
        ItemHolder itemHolder = new ItemHolder(view);
        // The listeners keep the holder rather than a fixed position, so they read the current
        // position at event time and stay correct after rows move.
        view.setOnClickListener(new ItemClickListener(itemHolder, this, 0));
        view.setOnLongClickListener(new ItemLongClickListener(itemHolder, this, 0));
        view.setOnFocusChangeListener(new ItemFocusListener(itemHolder, this));
        return itemHolder;
    }
}

/*
 * Shows a list of StreamItem objects as rows with a title and a thumbnail. Each row comes from one
 * of two layouts picked by the compact flag. Every row wires click, long-click and focus listeners
 * that call the three Fn1 callbacks with the row position. Binding puts a star before favourite
 * titles and loads the logo through one shared, lazily created image loader, falling back to a
 * fixed drawable.
 */
package app.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.coll.VoidList;
import app.fn.Fn1;
import app.image.Loader;
import app.image.LoaderFactory;
import app.image.LoaderHolder;
import app.iptv.StreamItem;
import app.list.RowAdapter;
import app.list.RowHolder;
import app.loading.LoaderBuilder;
import app.playlist.PlaylistFunction;
import app.request.RequestBuilder;
import app.target.ImageTarget;
import app.text.Strings;

import com.minelin.playerpro.App;

import java.util.List;

public final class ItemAdapter
extends RowAdapter {
    /**
     * Fixed at construction; it picks the row layout in onCreateViewHolder for every row.
     */
    public final boolean compact;
    public final Fn1 clickListener;
    public final Fn1 longClickListener;
    public final Fn1 focusListener;
    /**
     * Starts as the shared empty list, so getItemCount returns 0 until data is set; assigning a
     * new list does not notify observers by itself.
     */
    public List items;
    /**
     * Decides for each item whether the title gets the star; it must return a Boolean, or the cast
     * in onBindViewHolder fails.
     */
    public Fn1 favoriteCheck;

    public ItemAdapter(boolean bl, Fn1 onClick, Fn1 onLong, Fn1 onFocus) {
        super();
        this.compact = bl;
        this.clickListener = onClick;
        this.longClickListener = onLong;
        this.focusListener = onFocus;
        this.items = VoidList.INSTANCE;
        this.favoriteCheck = new PlaylistFunction(7);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RowHolder holder, int n) {
        ItemHolder itemHolder = (ItemHolder) holder;
        StreamItem item = (StreamItem) this.items.get(n);
        // For example, a favourite named News shows as "★ News", and a non-favourite shows just
        // News.
        itemHolder.title.setText(((Boolean) this.favoriteCheck.invoke(item)).booleanValue() ? "★ " + item.name : item.name);
        String logo = item.logo;
        // A null or blank logo skips the loader and sets the fallback image directly, so a
        // recycled row never keeps an old thumbnail.
        if (logo != null && !Strings.isBlank(logo)) {
            ImageView thumbnail = itemHolder.thumbnail;
            String url = item.logo;
            Context context = thumbnail.getContext();
            // the shared loader is created once, from the application when it can provide one
            Loader loader = LoaderHolder.instance;
            // The unlocked read is the fast path; the second read under LoaderHolder.lock stops
            // two threads from each building a loader.
            if (loader == null) {
                synchronized (LoaderHolder.lock) {
                    loader = LoaderHolder.instance;
                    if (loader == null) {
                        Context applicationContext = context.getApplicationContext();
                        LoaderFactory factory;
                        // When the application implements LoaderFactory it supplies the loader;
                        // otherwise a default LoaderBuilder built from this context is used.
                        if (applicationContext instanceof LoaderFactory) {
                            factory = (LoaderFactory) applicationContext;
                        } else {
                            factory = null;
                        }
                        if (factory != null) {
                            loader = ((App) factory).createLoader();
                        } else {
                            loader = new LoaderBuilder(context).build();
                        }
                        LoaderHolder.instance = loader;
                    }
                }
            }
            RequestBuilder request = new RequestBuilder(thumbnail.getContext());
            request.data = url;
            request.target = new ImageTarget(thumbnail);
            request.resolvedLifecycle = null;
            request.resolvedSize = null;
            request.resolvedScale = null;
            // The same drawable serves as placeholder and error image, matching the one used for
            // blank logos.
            request.placeholderRes = 2131230899;
            request.errorRes = 2131230899;
            loader.enqueue(request.build());
        } else {
            itemHolder.thumbnail.setImageResource(2131230899);
        }
    }

    @Override
    public final RowHolder onCreateViewHolder(ViewGroup parent) {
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

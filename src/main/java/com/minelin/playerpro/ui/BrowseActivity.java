/*
 * Lists the streams of one kind (live, movie or series, taken from the "kind" intent extra)
 * grouped by category, with a category list beside an item list or grid. The category list always
 * starts with two pseudo entries, favourites and all, followed by the real category ids of that
 * kind, and the categories field, the catAdapter labels and the adapter positions share this
 * order. Locked categories, stored as keys in the "locks" preference set, ask for a PIN before
 * opening, and category ids in unlockedKeys also decide which items appear under favourites and
 * all. Data comes from PlaylistRepository.library, and the activity closes at once if that is
 * missing.
 */
package com.minelin.playerpro.ui;

import app.iptv.Category;
import app.iptv.StreamItem;
import app.iptv.StreamIndex;
import app.iptv.PlaylistRepository;

import app.main.BrowseCallback;
import app.main.DialogClickListener;
import app.main.ItemAdapter;
import app.main.OptionsAdapter;
import app.main.PinUnlockCallback;
import app.main.SearchWatcher;

import app.playlist.PlaylistFunction;

import app.util.Prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

public final class BrowseActivity extends AppCompatActivity {
  public static final int DEFAULT_VALUE;

  static {
    DEFAULT_VALUE = 0;
  }

  /**
   * This is a copy of PlaylistRepository.library taken in onCreate, and the methods below throw
   * "lib" if it is missing.
   */
  public StreamIndex library;

  /**
   * Holds the stream kind being browsed, "live" when the intent carries none; it is also part of
   * every category lock key.
   */
  public String kind;

  /**
   * Holds the category ids, index-aligned with catAdapter labels: 0 is "__fav", 1 is "__all", and
   * real ids start at 2. It stays empty until updateCategories runs.
   */
  public Object categories = EmptyList.INSTANCE;

  /**
   * Holds the items chosen by the last selectCategory call, which are the ones handed to
   * showItems.
   */
  public Object items = EmptyList.INSTANCE;

  /**
   * Holds raw category ids, not the kind-prefixed lock keys; it lives only as long as this
   * activity instance.
   */
  public final HashSet unlockedKeys = new HashSet();

  public OptionsAdapter catAdapter;

  public ItemAdapter itemAdapter;

  public TextView epgView;

  public TextView emptyView;

  public EditText search;

  public Job loadJob;

  /**
   * Rebuilds the category ids and their labels from the library for the current kind, keeping both
   * lists in the same order.
   */
  public final void updateCategories() {
    StreamIndex streamIndex = this.library;
    if (streamIndex == null) {
      throw new IllegalStateException("lib");
    }
    String kind = this.kind;
    if (kind == null) {
      throw new IllegalStateException("kind");
    }
    // Keeps only the categories of the current kind, in library order.
    ArrayList list = new ArrayList<>();
    Iterator iterator = streamIndex.list.iterator();
    while (iterator.hasNext()) {
      Object object = iterator.next();
      if (((Category) object).kind.equals(kind)) {
        list.add(object);
      }
    }
    // The two pseudo ids go first, so positions 0 and 1 always mean favourites and all, which
    // selectCategory depends on.
    List specialIds = CollectionsKt.listOf("__fav", "__all");
    ArrayList ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
    for (Category category : (ArrayList<Category>) list) {
      ids.add(category.id);
    }
    this.categories = CollectionsKt.plus(specialIds, ids);
    OptionsAdapter optionsAdapter = this.catAdapter;
    if (optionsAdapter == null) {
      throw new IllegalStateException("catAdapter");
    }
    // Labels are built in the same order as the ids. For example, with real categories A and B the
    // ids are [__fav, __all, A, B] and the labels are [favourites label, all label, name of A,
    // name of B].
    List specialLabels = CollectionsKt.listOf("\u2605 " + getString(2131755122), getString(2131755037));
    ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
    for (Category category : (ArrayList<Category>) list) {
      String currentKind = this.kind;
      if (currentKind == null) {
        throw new IllegalStateException("kind");
      }
      String key = PlaylistRepository.categoryKey(currentKind, category.id);
      SharedPreferences sharedPreferences = Prefs.sp;
      if (sharedPreferences == null) {
        throw new IllegalStateException("sp");
      }
      // The lock set is read from preferences on each pass, and a category whose key is in it gets
      // a lock glyph in front of its name.
      Set<String> locks = sharedPreferences.getStringSet("locks", EmptySet.INSTANCE);
      labels.add((locks.contains(key) ? "\ud83d\udd12 " : "").concat(category.name));
    }
    optionsAdapter.content = CollectionsKt.plus(specialLabels, labels);
    optionsAdapter.notifyDataSetChanged();
  }

  /**
   * Shows the items of the entry at selectedPosition in categories, or first asks for a PIN when
   * that entry is a locked category that is not yet unlocked.
   */
  public final void selectCategory(int selectedPosition) {
    String selected = (String) ((List) this.categories).get(selectedPosition);
    EmptySet members = EmptySet.INSTANCE;
    // The first two entries are favourites and all items; only real categories can be locked.
    if (selectedPosition >= 2) {
      String kind = this.kind;
      if (kind == null) {
        throw new IllegalStateException("kind");
      }
      String key = PlaylistRepository.categoryKey(kind, selected);
      SharedPreferences sharedPreferences = Prefs.sp;
      if (sharedPreferences == null) {
        throw new IllegalStateException("sp");
      }
      Set<String> locks = sharedPreferences.getStringSet("locks", members);
      // A locked, not-yet-unlocked category stops here. The method returns after opening the PIN
      // dialog, leaving the highlight and the item list unchanged, and PinUnlockCallback receives
      // the id and the position.
      if (locks.contains(key) && !this.unlockedKeys.contains(selected)) {
        PinUnlockCallback pinUnlockCallback = new PinUnlockCallback(this, selected, selectedPosition);
        EditText pinInput = new EditText(this);
        // Input type 18 combines the number class with the password variation, so the PIN is typed
        // as masked digits.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setHint("\u2022\u2022\u2022\u2022");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(2131755063);
        dialogBuilder.setView(pinInput).setPositiveButton(android.R.string.ok, new DialogClickListener(pinUnlockCallback, pinInput, 0))
            .setNegativeButton(android.R.string.cancel, null).show();
        pinInput.requestFocus();
        return;
      }
    }
    OptionsAdapter optionsAdapter = this.catAdapter;
    if (optionsAdapter == null) {
      throw new IllegalStateException("catAdapter");
    }
    // The highlight only moves once the lock check has passed.
    optionsAdapter.select(selectedPosition);
    ArrayList list;
    // The favourites list holds items of this kind whose favourite key is in the "favs" set, minus
    // any item whose category is still locked.
    if (Intrinsics.areEqual(selected, "__fav")) {
      StreamIndex streamIndex = this.library;
      if (streamIndex == null) {
        throw new IllegalStateException("lib");
      }
      String kind = this.kind;
      if (kind == null) {
        throw new IllegalStateException("kind");
      }
      Iterable iterable = streamIndex.itemsOfKind(kind);
      list = new ArrayList<>();
      for (Object object : iterable) {
        StreamItem streamItem = (StreamItem) object;
        String key = PlaylistRepository.itemKey(streamItem);
        SharedPreferences sharedPreferences = Prefs.sp;
        if (sharedPreferences == null) {
          throw new IllegalStateException("sp");
        }
        Set<String> favs = sharedPreferences.getStringSet("favs", members);
        if (favs.contains(key) && isAllowed(streamItem)) {
          list.add(object);
        }
      }
    } else if (Intrinsics.areEqual(selected, "__all")) {
      StreamIndex streamIndex = this.library;
      if (streamIndex == null) {
        throw new IllegalStateException("lib");
      }
      String kind = this.kind;
      if (kind == null) {
        throw new IllegalStateException("kind");
      }
      // The all list holds every item of this kind, again dropping items in categories that are
      // locked and not unlocked.
      Iterable iterable = streamIndex.itemsOfKind(kind);
      list = new ArrayList<>();
      for (Object object : iterable) {
        if (isAllowed((StreamItem) object)) {
          list.add(object);
        }
      }
    } else {
      StreamIndex streamIndex = this.library;
      if (streamIndex == null) {
        throw new IllegalStateException("lib");
      }
      String kind = this.kind;
      if (kind == null) {
        throw new IllegalStateException("kind");
      }
      // A real category needs no isAllowed filter, because reaching this point means it is either
      // unlocked or not locked.
      Iterable iterable = streamIndex.itemsOfKind(kind);
      list = new ArrayList<>();
      for (Object object : iterable) {
        if (Intrinsics.areEqual(((StreamItem) object).category, selected)) {
          list.add(object);
        }
      }
    }
    this.items = list;
    TextView searchView = this.search;
    if (searchView == null) {
      throw new IllegalStateException("search");
    }
    // The search field is cleared before the new items are shown. During onCreate this runs before
    // the SearchWatcher is attached, so that first clear reaches no listener.
    searchView.setText("");
    showItems((List) this.items);
  }

  @Override
  public final void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    StreamIndex streamIndex = PlaylistRepository.library;
    // Without a loaded library there is nothing to browse, so the activity finishes before
    // inflating any layout.
    if (streamIndex == null) {
      finish();
      return;
    }
    this.library = streamIndex;
    String kindExtra = getIntent().getStringExtra("kind");
    this.kind = kindExtra == null ? "live" : kindExtra;
    setContentView(2131558428);
    TextView titleView = (TextView) findViewById(2131362052);
    String titleKind = this.kind;
    if (titleKind == null)
      throw new IllegalStateException("kind");

    // Any kind other than "movie" or "series", including "live", gets the third title.
    titleView.setText(titleKind.equals("movie") ? 2131755129 : (titleKind.equals("series") ? 2131755155 : 2131755126));

    this.epgView = (TextView) findViewById(2131361890);

    this.emptyView = (TextView) findViewById(2131361887);

    this.search = (EditText) findViewById(2131362004);

    this.catAdapter = new OptionsAdapter(new BrowseCallback(this, 0), new BrowseCallback(this, 1));

    RecyclerView catList = (RecyclerView) findViewById(2131361867);
    catList.setLayoutManager(new LinearLayoutManager(this));

    OptionsAdapter categoryAdapter = this.catAdapter;
    if (categoryAdapter == null)
      throw new IllegalStateException("catAdapter");
    catList.setAdapter(categoryAdapter);

    String listKind = this.kind;
    if (listKind == null)
      throw new IllegalStateException("kind");
    // Non-live kinds get a grid and pass true to ItemAdapter, while live uses a single-column
    // list.
    boolean isNotLive = !listKind.equals("live");
    ItemAdapter itemAdapter = new ItemAdapter(isNotLive, new BrowseCallback(this, 2), new BrowseCallback(this, 3), new BrowseCallback(this, 4));
    this.itemAdapter = itemAdapter;
    itemAdapter.favoriteCheck = new PlaylistFunction(6);

    RecyclerView itemList = (RecyclerView) findViewById(2131361963);
    DisplayMetrics dm = itemList.getResources().getDisplayMetrics();
    float screenWidthDp = dm.widthPixels / dm.density;
    if (isNotLive) {
      // Columns fill 65% of the screen width in dp at about 140 dp each, with at least two. For
      // example, 1280 px at density 2 is 640 dp, 640 × 0.65 = 416, and 416 / 140 = 2.97, which
      // truncates to 2; 1920 px at density 1 gives 1248 / 140 = 8.
      int spanCount = (int) ((screenWidthDp * 0.65f) / 140f);
      if (spanCount < 2)
        spanCount = 2;
      itemList.setLayoutManager(new GridLayoutManager(this, spanCount));
    } else {
      itemList.setLayoutManager(new LinearLayoutManager(this));
    }

    ItemAdapter itemsAdapter = this.itemAdapter;
    if (itemsAdapter == null)
      throw new IllegalStateException("itemAdapter");
    itemList.setAdapter(itemsAdapter);

    // Categories must exist before selecting. Position 1 is "__all", which is below 2, so the
    // screen opens on all allowed items without any PIN prompt.
    updateCategories();
    selectCategory(1);

    EditText searchBox = this.search;
    if (searchBox == null)
      throw new IllegalStateException("search");
    // The watcher is attached last, after the first selection has filled the list.
    searchBox.addTextChangedListener(new SearchWatcher(this));
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key opens the long-press action of the focused view.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      View view = getCurrentFocus();
      if (view != null)
        view.performLongClick(); 
      // The key is consumed even when no view has focus.
      return true;
    } 
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final void onRestart() {
    super.onRestart();
    // This only redraws rows from the current item list; the categories and the items are not
    // rebuilt.
    RecyclerView.Adapter adapter = this.itemAdapter;
    if (adapter != null)
    { adapter.notifyDataSetChanged();
    }  else throw new IllegalStateException("itemAdapter")   ;
  }

  public final void showItems(List newItems) {
    ItemAdapter itemAdapter = this.itemAdapter;
    if (itemAdapter != null) {
      itemAdapter.items = newItems;
      itemAdapter.notifyDataSetChanged();
      View view = this.emptyView;
      if (view != null) {
        // The empty message shows only for an empty
        // list, and the EPG view is hidden whenever the list is replaced.
        view.setVisibility(newItems.isEmpty() ? View.VISIBLE : View.GONE);
        view = this.epgView;
        if (view != null) {
          view.setVisibility(View.GONE);
          return;
        } 
        throw new IllegalStateException("epgV")   ;
      } 
      throw new IllegalStateException("emptyV")   ;
    } 
    throw new IllegalStateException("itemAdapter")   ;
  }

  /**
   * Returns false only when the item's category key is in "locks" and its raw category id is not
   * in unlockedKeys. For example, with kind "live" and a locked category "news", this gives false
   * until "news" is in unlockedKeys, then true.
   */
  public final boolean isAllowed(StreamItem streamItem) {
    String kind = this.kind;
    if (kind != null) {
      String key = PlaylistRepository.categoryKey(kind, streamItem.category);
      SharedPreferences sharedPreferences = Prefs.sp;
      if (sharedPreferences == null) {
        throw new IllegalStateException("sp");
      }
      if (!sharedPreferences.getStringSet("locks", EmptySet.INSTANCE).contains(key) || this.unlockedKeys.contains(streamItem.category))
        return true; 
      return false;
    } 
    throw new IllegalStateException("kind");
  }
}

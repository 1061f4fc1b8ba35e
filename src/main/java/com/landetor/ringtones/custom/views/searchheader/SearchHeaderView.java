/*
 * Shows a search bar and a result list over the active pager page. SwitchToSearchMode attaches the
 * list, fills source from that page, shows the bar and asks for the keyboard. Each text change
 * runs Filter, which rebuilds found from source, and ResultsAdapter draws found. A tapped row goes
 * through UseResult to MainActivity, then the bar hides. source and found are shared by these
 * methods and the adapter. setSearchViewInterface must be called before SwitchToSearchMode,
 * SetSearchAdapter or a result tap, because each of them dereferences the interface.
 */
package com.landetor.ringtones.custom.views.searchheader;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.helper.json.ringtones_parsers.ringtones.RingtonesJsonParser;
import com.helper.utils.Utils;
import com.landetor.ringtones.models.RingtoneItem;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.landetor.template.R;
import com.landetor.wallpapers.models.WallpaperRecyclerModel;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Search bar over the header, for ringtones or wallpapers (the visible page decides). The result
 * list is placed under the bar's container in the activity layout, since the bar itself is only
 * as tall as the header.
 */
public class SearchHeaderView extends RelativeLayout {

    /**
     * Callback to the host. SetSearchAdapter reads the active mode again on every call, so a page
     * switch between two searches changes what is searched.
     */
    public interface SearchHeaderViewInterface {
        MainActivity retunMainActivity();
        MainActivity.ACTIVE_MODE_IN_VIEW_PAGER returnActiveModeInViewpager();
    }

    private SearchHeaderViewInterface searchHeaderViewInterface;
    private final View searchBar;
    private final EditText editText;
    private final RecyclerView results;
    /**
     * Candidates for the current mode, each a RingtoneItem or a WallpaperRecyclerModel, because
     * NameOf and UseResult handle only these two types. It is rebuilt by SetSearchAdapter.
     */
    private final ArrayList<Object> source = new ArrayList<>();
    /**
     * Matches shown by ResultsAdapter. Every change is followed by notifyDataSetChanged in Filter,
     * so the adapter never reads a count that is out of date.
     */
    private final ArrayList<Object> found = new ArrayList<>();

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ringtones_view_search_header, this);
        // Stays hidden until SwitchToSearchMode makes it visible.
        setVisibility(GONE);
        searchBar = findViewById(R.id.search_bar);
        editText = findViewById(R.id.search_edit);
        findViewById(R.id.search_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HideSearchHeader(true);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires for the setText("") in HideSearchHeader. That empties found, so
                // the next search starts with an empty list.
                Filter();
            }
        });
        // Built in code and not yet attached to any parent; AttachResults places it on first use.
        results = new RecyclerView(context);
        results.setBackgroundColor(0xFFFFFFFF);
        results.setLayoutManager(new LinearLayoutManager(context));
        results.setAdapter(new ResultsAdapter());
        results.setVisibility(GONE);
    }

    public void setSearchViewInterface(SearchHeaderViewInterface searchHeaderViewInterface) {
        this.searchHeaderViewInterface = searchHeaderViewInterface;
    }

    /**
     * Ringtones: the database plus the remote search list (once per id), loaded from the stored list
     * when none is loaded yet; wallpapers: all wallpapers.
     */
    public void SetSearchAdapter() {
        // Cleared first so that repeated calls replace the candidates instead of adding to them.
        source.clear();
        if (searchHeaderViewInterface.returnActiveModeInViewpager() == MainActivity.ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT) {
            // De-duplicates by id. Database rows come first in all, so the database copy wins. For
            // example, id 12 in the database and in the remote list keeps only the database item.
            HashSet<Integer> ids = new HashSet<>();
            ArrayList<RingtoneItem> all = new ArrayList<>(AppClass.getRigtonesDatabase().GetAllRingtones());
            // Loads the remote list from storage only when no list is loaded yet, either null or
            // empty.
            if (RingtonesJsonParser.searchRingtonesList == null || RingtonesJsonParser.searchRingtonesList.isEmpty())
                RingtonesJsonParser.GetSearchRingtonesFromJson(getContext());
            all.addAll(RingtonesJsonParser.searchRingtonesList);
            for (RingtoneItem item : all)
                if (ids.add(item.getRingtoneID()))
                    source.add(item);
        } else
            source.addAll(Utils.ReturnAllWallpapers(getContext()));
        // Re-applies the current query to the new source, so text typed before a mode change still
        // filters.
        Filter();
    }

    /**
     * Anything that is not a RingtoneItem is cast to WallpaperRecyclerModel, which is why source
     * may hold only those two types.
     */
    private static String NameOf(Object o) {
        return o instanceof RingtoneItem ? ((RingtoneItem) o).getRingtoneName(MainActivity.currentLocale_two_letter)
                : ((WallpaperRecyclerModel) o).getImageName();
    }

    /** Case-insensitive "contains" on the name; an empty query shows nothing. */
    private void Filter() {
        found.clear();
        // Trims and lowercases the query, and the names are lowercased too. For example, "  Bell "
        // becomes "bell" and matches "Church Bells".
        String query = editText.getText().toString().trim().toLowerCase();
        if (!query.isEmpty())
            for (Object o : source)
                if (NameOf(o).toLowerCase().contains(query))
                    found.add(o);
        results.getAdapter().notifyDataSetChanged();
    }

    public void SwitchToSearchMode() {
        // Must come before the list is made visible. Repeat calls are harmless because
        // AttachResults returns when the list already has a parent.
        AttachResults();
        SetSearchAdapter();
        setVisibility(VISIBLE);
        results.setVisibility(VISIBLE);
        editText.requestFocus();
        // Any exception from the keyboard request is swallowed, so search mode opens even without
        // a keyboard.
        try {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {

        }
    }

    /** Under the bar's container in the activity's RelativeLayout; inside this view if that fails. */
    private void AttachResults() {
        // Attaches at most once; a second attach of a view that already has a parent would throw.
        if (results.getParent() != null)
            return;
        try {
            // Expects the parent to carry an id and the grandparent to be a RelativeLayout. A null
            // or a failed cast drops into the fallback below.
            View container = (View) getParent();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, container.getId());
            ((RelativeLayout) container.getParent()).addView(results, lp);
        } catch (Exception e) {
            // Fallback: the list goes inside this view, under the bar.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, R.id.search_bar);
            addView(results, lp);
        }
    }

    /** GONE at once; with animate it fades out. */
    public void HideSearchHeader(boolean animate) {
        // Does nothing when already hidden, so the close button and back press can both call it
        // safely.
        if (getVisibility() != VISIBLE)
            return;
        if (animate) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(200);
            startAnimation(fade);
        }
        setVisibility(GONE);
        results.setVisibility(GONE);
        try {
            searchHeaderViewInterface.retunMainActivity().HideKeyBoard();
        } catch (Exception e) {

        }
        // Clearing the text runs Filter through the watcher and empties the results.
        editText.setText("");
    }

    /**
     * Returns true when it consumed the back press by closing the bar, and false when the bar was
     * already hidden.
     */
    public boolean onBackPressed() {
        if (getVisibility() != VISIBLE)
            return false;
        HideSearchHeader(true);
        return true;
    }

    public void SetBackgroundColor(int color) {
        searchBar.setBackgroundColor(color);
    }

    /**
     * Records the picked item and the mode on MainActivity before opening it. Then it closes the
     * bar without animation.
     */
    private void UseResult(Object o) {
        MainActivity ma = searchHeaderViewInterface.retunMainActivity();
        if (o instanceof RingtoneItem) {
            ma.lastSearchedRingtoneItem = (RingtoneItem) o;
            ma.setLastActiveModeBeforeSearchUseRingtone();
            ma.UseRingtone((RingtoneItem) o, true);
        } else {
            ma.lastSearchedWallpaperItem = (WallpaperRecyclerModel) o;
            ma.setLastActiveModeBeforeSearchUseWallpaper();
            ma.UseWallpaper((WallpaperRecyclerModel) o, true);
        }
        HideSearchHeader(false);
    }

    private class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass. The root of
            // simple_list_item_1 is a TextView, which the cast in onBindViewHolder relies on.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {};
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // o is captured per bind, so a click acts on the item shown in that row when it was
            // bound.
            final Object o = found.get(position);
            ((TextView) holder.itemView).setText(NameOf(o));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UseResult(o);
                }
            });
        }

        @Override
        public int getItemCount() {
            return found.size();
        }
    }
}

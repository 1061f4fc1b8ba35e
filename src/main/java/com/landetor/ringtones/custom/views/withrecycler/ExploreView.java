/*
 * A category list backed by CategoriesRecyclerAdapater. The categories are loaded while the view
 * is built, and URL-keyed progress and state updates are passed straight to the adapter. Rows read
 * their state from the models when bound.
 */
package com.landetor.ringtones.custom.views.withrecycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landetor.ringtones.adapters.categories.CategoriesRecyclerAdapater;
import com.landetor.template.fragments.RingtonesFragment;

/**
 * List of all ringtone categories with their download state.
 */
public class ExploreView extends RecyclerView {

    private final CategoriesRecyclerAdapater adapter;

    public ExploreView(Context context, RingtonesFragment fragment) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new CategoriesRecyclerAdapater(context, fragment);
        setAdapter(adapter);
        // Loads during construction, so the list has content before it is first shown.
        adapter.ReloadCategories();
    }

    /**
     * adapter is final and set in the constructor, so this is true for any constructed instance.
     */
    public boolean isExplorerViewInitialized() {
        return adapter != null;
    }

    public void UpdatelEmentWithUrl(String url, int value, CategoriesRecyclerAdapater.UPDATE_TYPE updateType) {
        adapter.UpdateProgress(url, value, updateType);
    }

    /**
     * Same target as the int overload, but it carries a fractional progress value.
     */
    public void UpdateProgress(String url, double progress, CategoriesRecyclerAdapater.UPDATE_TYPE updateType) {
        adapter.UpdateProgress(url, progress, updateType);
    }

    /** Re-reads the categories list (states are read from the models on bind). */
    public void NotifyAdpterDatasetChanged() {
        adapter.ReloadCategories();
    }
}

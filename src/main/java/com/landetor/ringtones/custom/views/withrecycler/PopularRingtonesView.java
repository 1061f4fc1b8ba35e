/*
 * Lists the default category's ringtones. NotifyAdpterDatasetChanged queries the database for
 * them, and UpdatelEmentWithUrl reloads the list and passes the update on to the fragment's open
 * category view.
 */
package com.landetor.ringtones.custom.views.withrecycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.helper.nativeads.NativeAdsModel;
import com.landetor.ringtones.adapters.categories.CategoriesRecyclerAdapater;
import com.landetor.ringtones.adapters.ringtones.RingtonesRecyclerAdapter;
import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.AppClass;
import com.landetor.template.fragments.RingtonesFragment;

import java.util.ArrayList;

/**
 * The bundled ringtones (default category), with the promo view as a header row when it is active.
 */
public class PopularRingtonesView extends RecyclerView {

    private final RingtonesRecyclerAdapter adapter;
    /**
     * Kept so that finished-download updates can reach the fragment's category view.
     */
    private final RingtonesFragment fragment;

    public PopularRingtonesView(Context context, RingtonesFragment fragment) {
        super(context);
        this.fragment = fragment;
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new RingtonesRecyclerAdapter(NativeAdsModel.NativeAdSreenType.RINGTONES_POPULAR, true);
        setAdapter(adapter);
        NotifyAdpterDatasetChanged();
    }

    public RingtonesRecyclerAdapter getRingtonesCustomListAdapter() {
        return adapter;
    }

    public void NotifyAdpterDatasetChanged() {
        // With no default category the list is set empty instead of queried.
        CategoryModel defaultCategory = RingtonesFragment.ReturnDefaultCategory();
        adapter.SetRingtones(defaultCategory == null ? new ArrayList<>()
                : AppClass.getRigtonesDatabase().GetRingtonesFromCategory(defaultCategory.getCategoryID()), false);
    }

    /** MainActivity reports a finished category here while this screen is on; the open category list follows it too. */
    public void UpdatelEmentWithUrl(String url, int value, CategoriesRecyclerAdapater.UPDATE_TYPE updateType) {
        // Reloads on every update, whatever the URL; matching against the URL happens only in the
        // category view.
        NotifyAdpterDatasetChanged();
        // The category view may not exist yet, so it is checked before forwarding.
        if (fragment.getCategoriesRingtonesView() != null)
            fragment.getCategoriesRingtonesView().UpdatelEmentWithUrl(url, value, updateType);
    }
}

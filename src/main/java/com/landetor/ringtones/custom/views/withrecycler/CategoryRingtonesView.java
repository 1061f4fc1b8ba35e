/*
 * Lists one category's ringtones from the database, or the favourite ringtones when the category
 * is null. ShowCategory stores the category and calls NotifyAdpterDatasetChanged, which reloads
 * the list, sets the adapter's ad type and shows or hides the download panel. Download callbacks
 * come in through UpdatelEmentWithUrl, which reloads only for the category shown. The dialogs go
 * through MainActivity.mainActivityInstance.
 */
package com.landetor.ringtones.custom.views.withrecycler;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.helper.nativeads.NativeAdsModel;
import com.landetor.ringtones.adapters.categories.CategoriesRecyclerAdapater;
import com.landetor.ringtones.adapters.ringtones.RingtonesRecyclerAdapter;
import com.landetor.ringtones.models.CategoryModel;
import com.landetor.ringtones.models.RingtoneItem;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.landetor.template.R;

import java.util.ArrayList;

/**
 * One category's ringtones, or the favourites when no category is set. A category that is not
 * downloaded yet (or still unzipping) shows a panel that asks to download (or to wait).
 */
public class CategoryRingtonesView extends RelativeLayout {

    private final RecyclerView recyclerView;
    private final RingtonesRecyclerAdapter adapter;
    private final TextView pleaseDownload;
    /**
     * null means favourites; IsReady, the list query and the ad type all branch on it.
     */
    private CategoryModel category;

    public CategoryRingtonesView(Context context) {
        super(context);
        inflate(context, R.layout.ringtones_view_category, this);
        recyclerView = findViewById(R.id.category_ringtones_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RingtonesRecyclerAdapter(NativeAdsModel.NativeAdSreenType.RINGTONES_CATEGORY, false);
        recyclerView.setAdapter(adapter);
        pleaseDownload = findViewById(R.id.category_please_download);
        pleaseDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is visible only when IsReady is false, so category is non-null
                // whenever this runs.
                AskToDownload();
            }
        });
    }

    public RingtonesRecyclerAdapter getRingtonesCustomListAdapter() {
        return adapter;
    }

    /** null shows the favourites. askToDownload opens the download (or wait) dialog for a category not ready yet. */
    public void ShowCategory(CategoryModel categoryModel, boolean askToDownload) {
        category = categoryModel;
        NotifyAdpterDatasetChanged();
        // Returns to the top so a newly chosen category does not open mid-list.
        recyclerView.scrollToPosition(0);
        if (askToDownload && !IsReady())
            AskToDownload();
    }

    private boolean IsReady() {
        // Ready means favourites, or downloaded and not unzipping. For example, downloaded=true
        // with unzipping=true is not ready.
        return category == null || (category.isDownloaded() && !category.isCategoryUnziping());
    }

    /**
     * Called only when the category is not ready. Downloaded then means it is still unzipping, so
     * the user is asked to wait; otherwise the user is asked to download.
     */
    private void AskToDownload() {
        if (category.isDownloaded())
            MainActivity.mainActivityInstance.ShowPleaseWaitDownloadFinishDialog(category);
        else
            MainActivity.mainActivityInstance.ShowPleaseDownloadDialog(category, false);
    }

    public void NotifyAdpterDatasetChanged() {
        ArrayList<RingtoneItem> list = new ArrayList<>();
        // The favourites are read from all rows, filtered by the per-item preference flag.
        if (category == null) {
            for (RingtoneItem item : AppClass.getRigtonesDatabase().GetAllRingtones())
                if (item.isFavorite())
                    list.add(item);
        } else
            list = AppClass.getRigtonesDatabase().GetRingtonesFromCategory(category.getCategoryID());
        adapter.adType = category == null ? NativeAdsModel.NativeAdSreenType.RINGTONES_FAVORITES : NativeAdsModel.NativeAdSreenType.RINGTONES_CATEGORY;
        // The second argument is true exactly in favourites mode.
        adapter.SetRingtones(list, category == null);

        pleaseDownload.setVisibility(IsReady() ? GONE : VISIBLE);
        // The text is picked in order: unzipping, then a running download (DMID ≥ 0), then not
        // started. DMID -1 on an undownloaded category gives "please download".
        if (!IsReady())
            pleaseDownload.setText(category.isDownloaded() ? R.string.ringtones_please_wait_unzip
                    : category.getAssignedDMID() >= 0 ? R.string.ringtones_downloading : R.string.ringtones_please_download);
    }

    public void UpdatelEmentWithUrl(String url, int value, CategoriesRecyclerAdapater.UPDATE_TYPE updateType) {
        // Reloads only when the URL is this category's package; favourites mode ignores every
        // update.
        if (category != null && category.getPackageUrl().equals(url))
            NotifyAdpterDatasetChanged();
    }

    public void ScrollToRingtone(int ringtoneId) {
        adapter.ScrollToRingtone(ringtoneId);
    }
}

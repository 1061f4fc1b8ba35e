/*
 * Shows the categories from Utils.ReturnCategoriesList in the base's interleaved list and turns
 * each row click into open, wait, unlock or download. Callers refresh the list through
 * ReloadCategories and report download events through UpdateProgress, which stores or drops the
 * percent for a package url and rebinds all rows. BindContent and the row click handler check
 * states in the same order: downloaded (ready or unzipping), locked premium, download assigned,
 * not yet downloaded.
 */
package com.landetor.ringtones.adapters.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helper.nativeads.NativeAdsModel;
import com.helper.utils.Utils;
import com.landetor.ringtones.adapters.NativeListAdapter;
import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.landetor.template.R;
import com.landetor.template.fragments.RingtonesFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Explore list: every category with its download state. The state comes from the model (its
 * stored flags and assigned download id); only the download percent is kept here, per package url.
 */
public class CategoriesRecyclerAdapater extends NativeListAdapter {

    public enum UPDATE_TYPE {
        ADAPTER_BIND,
        DOWNLOAD_STARTING,
        DOWNLOAD_PROGRESS_CHANGED,
        DOWNLOAD_FINISHED,
        DOWNLOAD_CANCELED,
        UNZIPING_FINISHED,
        DELETING
    }

    private final Context context;
    private final RingtonesFragment fragment;
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    /**
     * Keyed by package url, so a percent still applies after ReloadCategories replaces the model
     * objects.
     */
    private final HashMap<String, Double> progressByUrl = new HashMap<>();

    public CategoriesRecyclerAdapater(Context context, RingtonesFragment fragment) {
        super(NativeAdsModel.NativeAdSreenType.RINGTONES_EXPLORE);
        this.context = context;
        this.fragment = fragment;
    }

    public void ReloadCategories() {
        // Replaces the list as a whole; progressByUrl is left as it is.
        categories = Utils.ReturnCategoriesList(context);
        notifyDataSetChanged();
    }

    /** Progress (percent) is kept while a download starts or runs; any other update clears it. */
    public void UpdateProgress(String url, double value, UPDATE_TYPE type) {
        // ADAPTER_BIND is handled like a running download, so the value it reports is kept.
        if (type == UPDATE_TYPE.DOWNLOAD_PROGRESS_CHANGED || type == UPDATE_TYPE.DOWNLOAD_STARTING || type == UPDATE_TYPE.ADAPTER_BIND)
            progressByUrl.put(url, value);
        else
            progressByUrl.remove(url);
        notifyDataSetChanged();
    }

    private boolean IsLocked(CategoryModel c) {
        // A downloaded category is never locked, even when it is premium and not unlocked.
        return !c.isDownloaded() && c.isCategoryPremium(context) && !c.isPremiumCategoryUnlocked() && !Utils.IsFullAppBought(context);
    }

    @Override
    protected int ContentCount() {
        return categories.size();
    }

    @Override
    protected RecyclerView.ViewHolder CreateContentHolder(ViewGroup parent) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtones_row_category, parent, false));
    }

    @Override
    protected void BindContent(RecyclerView.ViewHolder holder, int contentIndex) {
        CategoryHolder h = (CategoryHolder) holder;
        CategoryModel c = categories.get(contentIndex);
        h.category = c;
        h.color.setBackgroundColor(c.getCategoryColor());
        // The background colour is set first, so it still shows when the icon url is empty. The
        // url must be non-null, and the category_color view must be an ImageView for the icon
        // load.
        if (c.getCategoryIconUrl().length() > 0)
            AppClass.getPicassoInstance().load(c.getCategoryIconUrl()).into((ImageView) h.color);
        h.name.setText(c.getCategoryName(MainActivity.currentLocale_two_letter));
        h.count.setText(context.getString(R.string.ringtones_count, c.getNumOfRingtones()));
        // A downloaded category that is still unzipping is not ready: it shows the unzipping label
        // and no delete button.
        boolean ready = c.isDownloaded() && !c.isCategoryUnziping();
        if (c.isDownloaded())
            h.state.setText(ready ? R.string.ringtones_open : R.string.ringtones_unzipping);
        else if (IsLocked(c))
            h.state.setText(R.string.ringtones_locked);
        else if (c.getAssignedDMID() >= 0) {
            // A download id of 0 or more means a download is assigned; before the first progress
            // report the row shows 0%.
            Double p = progressByUrl.get(c.getPackageUrl());
            // intValue truncates, so 42.9 shows as 42%.
            h.state.setText((p == null ? 0 : p.intValue()) + "%");
        } else
            h.state.setText(R.string.ringtones_download);
        // Default categories never get a delete button here.
        h.delete.setVisibility(ready && !c.isDefaultCategory() ? View.VISIBLE : View.GONE);
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind. The click listeners read it, so a recycled holder acts on the
         * category it currently shows.
         */
        CategoryModel category;
        View color, delete;
        TextView name, count, state;

        CategoryHolder(View v) {
            super(v);
            color = v.findViewById(R.id.category_color);
            name = v.findViewById(R.id.category_name);
            count = v.findViewById(R.id.category_count);
            state = v.findViewById(R.id.category_state);
            delete = v.findViewById(R.id.category_delete);
            // Applies the same state order as BindContent, reading the model at click time rather
            // than the label that is shown.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryModel c = category;
                    MainActivity ma = MainActivity.mainActivityInstance;
                    if (c.isDownloaded()) {
                        if (c.isCategoryUnziping())
                            ma.ShowPleaseWaitDownloadFinishDialog(c);
                        else
                            fragment.OpenCategory(c);
                    } else if (IsLocked(c))
                        ma.ShowPremiumCategoryDialog(c, false);
                    else
                        ma.DownloadStateWrapperClicked(c);
                }
            });
            // Only reachable while the delete view is visible, that is, for a ready non-default
            // category.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.mainActivityInstance.DeleteDownloadedCategory(category);
                }
            });
        }
    }
}

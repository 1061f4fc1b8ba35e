/*
 * Builds the wallpapers page from wallpapers_fragment. The page has four RecyclerView grids, one
 * per mode, each with its own ListAdapter and all stacked in listsWrapper so only the active grid
 * is visible. Above them is a preview overlay for one wallpaper with set, save, share, author,
 * licence and favourite buttons. Lists are filled from Utils data: wallpapers filtered as popular,
 * favourite or in the open category, and explore from the categories sorted by id. The mode enum's
 * ordinal indexes both adapters and recyclerViews, so the enum order and the arrays must stay in
 * step; user actions and back presses go through MainActivity.mainActivityInstance.
 */
package com.landetor.template.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.helper.nativeads.NativeAdsManager;
import com.helper.nativeads.NativeAdsModel;
import com.helper.utils.Utils;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.landetor.template.R;
import com.landetor.wallpapers.custom.views.headerview.HeaderViewWallpapers;
import com.landetor.wallpapers.models.WallapersCategoryModel;
import com.landetor.wallpapers.models.WallpaperRecyclerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Wallpapers page: one grid per mode (popular, a category's wallpapers, explore = the categories,
 * favourites) inside a RelativeLayout, and a full-size preview overlay of one wallpaper above them.
 */
public class WallpapersFragment extends Fragment {

    /** The order matches the adapters array. */
    public enum ACTIVE_MODE_WALLPAERS_ENUM {
        /**
         * Ordinals 0 to 3 index adapters and recyclerViews; reordering the constants without the
         * array would show the wrong list.
         */
        POPULAR_MODE,
        WALLPAPERS_CATEGORY_MODE,
        EXPLORE_MODE,
        FAVORITES_MODE
    }

    /**
     * Number of grid columns; native rows span all of them.
     */
    private static final int SPAN_COUNT = 2;
    private static final long HOUR_MS = 60 * 60 * 1000;
    /**
     * A day and an hour in ms, used to split a remaining unlock time into days and hours.
     */
    private static final long DAY_MS = 24 * HOUR_MS;

    ACTIVE_MODE_WALLPAERS_ENUM curentlyActiveMode = ACTIVE_MODE_WALLPAERS_ENUM.POPULAR_MODE;
    ACTIVE_MODE_WALLPAERS_ENUM lastActiveModeBeforeSearch;
    WallapersCategoryModel lastOpenedCategory;
    /**
     * Set on the first category load so the unlock notifications are scheduled once per fragment
     * instance.
     */
    boolean unlockNotifsScheduled = false;

    // Created with the fragment, so the Notify* calls work before the views exist.
    final ListAdapter[] adapters = {
            new ListAdapter(NativeAdsModel.NativeAdSreenType.WALLPAPERS_POPULAR),
            new ListAdapter(NativeAdsModel.NativeAdSreenType.WALLPAPERS_CATEGORY),
            new ListAdapter(NativeAdsModel.NativeAdSreenType.WALLPAPERS_EXPLORE),
            new ListAdapter(NativeAdsModel.NativeAdSreenType.WALLPAPERS_FAVORITES)};
    /**
     * Filled in onCreateView; the entries stay null until then, which is why code touching them
     * runs inside try blocks.
     */
    final RecyclerView[] recyclerViews = new RecyclerView[adapters.length];

    RelativeLayout rootView, listsWrapper;
    View previewWrapper;
    ImageView previewImage;
    TextView favBtn;
    WallpaperRecyclerModel previewModel;
    boolean previewFromSearch;

    public WallpapersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.wallpapers_fragment, container, false);
        listsWrapper = rootView.findViewById(R.id.wallpapers_lists_wrapper);

        for (int i = 0; i < adapters.length; i++) {
            final ListAdapter adapter = adapters[i];
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
            // native rows take the whole width
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each lookup captures its own adapter through the final local, so each grid
                    // checks its own rows.
                    return adapter.isAdPosition(position) ? SPAN_COUNT : 1;
                }
            });
            recyclerViews[i] = new RecyclerView(getContext());
            recyclerViews[i].setLayoutManager(gridLayoutManager);
            recyclerViews[i].setAdapter(adapter);
            // All four grids share one parent at full size; visibility alone decides which one is
            // seen.
            listsWrapper.addView(recyclerViews[i], new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        previewWrapper = rootView.findViewById(R.id.wallpapers_preview);
        previewImage = rootView.findViewById(R.id.wallpapers_preview_image);
        favBtn = rootView.findViewById(R.id.wallpapers_fav);

        View.OnClickListener previewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = MainActivity.mainActivityInstance;
                int id = view.getId();
                if (id == R.id.wallpapers_set_as)
                    mainActivity.SetAsWallpaperClicked(previewModel);
                else if (id == R.id.wallpapers_save)
                    mainActivity.SaveWallpaperClicked(previewModel);
                else if (id == R.id.wallpapers_share)
                    mainActivity.ShareWallpaperClicked(previewModel);
                else if (id == R.id.wallpapers_author)
                    mainActivity.AuthorClicked(previewModel);
                else if (id == R.id.wallpapers_licence)
                    mainActivity.LicenceClicked(previewModel);
                else
                    FavoriteClicked();
            }
        };
        for (int id : new int[]{R.id.wallpapers_set_as, R.id.wallpapers_save, R.id.wallpapers_share,
                R.id.wallpapers_author, R.id.wallpapers_licence, R.id.wallpapers_fav})
            rootView.findViewById(id).setOnClickListener(previewClickListener);

        // Fills every adapter before a mode is shown, so the ActivateMode call below needs no
        // reload.
        LoadAllLists();
        ActivateMode(curentlyActiveMode, false, false);
        return rootView;
    }

    public ACTIVE_MODE_WALLPAERS_ENUM getCurentlyActiveMode() {
        return curentlyActiveMode;
    }

    /** Shows the list of the mode (reloading its data when asked) and closes the preview and settings. */
    public void ActivateMode(ACTIVE_MODE_WALLPAERS_ENUM mode, boolean reloadList, boolean scrollToTop) {
        // The mode is stored first, so it holds even if the view steps below fail.
        curentlyActiveMode = mode;
        if (reloadList)
            LoadList(mode);
        try {
            previewWrapper.setVisibility(View.GONE);
            // Before onCreateView previewWrapper is null, so this block throws and the catch skips
            // it; otherwise the grid whose index equals the ordinal is shown.
            for (int i = 0; i < recyclerViews.length; i++)
                recyclerViews[i].setVisibility(i == mode.ordinal() ? View.VISIBLE : View.GONE);
            if (scrollToTop)
                recyclerViews[mode.ordinal()].scrollToPosition(0);
        } catch (Exception e) {
        }
        try {
            MainActivity.mainActivityInstance.settingsView.setVisibility(View.GONE);
            MainActivity.mainActivityInstance.SetHeaderModeWallpapers(mode, true);
        } catch (Exception e) {
        }
    }

    private void LoadAllLists() {
        for (ACTIVE_MODE_WALLPAERS_ENUM mode : ACTIVE_MODE_WALLPAERS_ENUM.values())
            LoadList(mode);
    }

    private void LoadList(ACTIVE_MODE_WALLPAERS_ENUM mode) {
        ArrayList<Object> items = new ArrayList<>();
        if (mode == ACTIVE_MODE_WALLPAERS_ENUM.EXPLORE_MODE) {
            items.addAll(ReturnSortedCategories());
        } else {
            for (WallpaperRecyclerModel wallpaper : Utils.ReturnAllWallpapers(AppClass.getAppContext())) {
                // Category mode with no category gives an empty list; getLastOpenedCategory is
                // reached only in that mode.
                if ((mode == ACTIVE_MODE_WALLPAERS_ENUM.POPULAR_MODE && wallpaper.isPopular())
                        || (mode == ACTIVE_MODE_WALLPAERS_ENUM.FAVORITES_MODE && wallpaper.isFavorite())
                        || (mode == ACTIVE_MODE_WALLPAERS_ENUM.WALLPAPERS_CATEGORY_MODE && getLastOpenedCategory() != null
                        && wallpaper.getCategoryID() == getLastOpenedCategory().getCategoryID()))
                    items.add(wallpaper);
            }
        }
        // SetItems replaces the list and notifies, so a reload also refreshes the grid.
        adapters[mode.ordinal()].SetItems(items);
    }

    private ArrayList<WallapersCategoryModel> ReturnSortedCategories() {
        // The flag is set before the try, so a failed scheduling call is not retried on later
        // loads.
        if (!unlockNotifsScheduled) {
            // First category load of this fragment: the unlock alarms are set from the data at hand
            // (bundled or cached), so they exist also when the JSON task never runs (offline).
            unlockNotifsScheduled = true;
            try {
                MainActivity.mainActivityInstance.ScheduleNotifsForUnlockingWallpaperCategories();
            } catch (Exception e) {
            }
        }
        // Copies the cached map's values and sorts them by ascending id, which sets the explore
        // order and the default first category.
        ArrayList<WallapersCategoryModel> categories = new ArrayList<>(Utils.ReturnFinalHashMapWallapersCategories(AppClass.getAppContext()).values());
        Collections.sort(categories, new Comparator<WallapersCategoryModel>() {
            @Override
            public int compare(WallapersCategoryModel a, WallapersCategoryModel b) {
                return Integer.compare(a.getCategoryID(), b.getCategoryID());
            }
        });
        return categories;
    }

    /** Re-reads the categories (after a new JSON or an unlock) and reloads every list. */
    public void RefreshListOfCategoriesExternaly() {
        // Drops the cached map so the next read builds new category objects.
        Utils.AnulateWallapersCategoriesFinalHasMap();
        if (lastOpenedCategory != null)
            lastOpenedCategory = Utils.ReturnFinalHashMapWallapersCategories(AppClass.getAppContext()).get(lastOpenedCategory.getCategoryID());
        LoadAllLists();
    }

    /** Defaults to the first category, so the header always has a name. */
    public WallapersCategoryModel getLastOpenedCategory() {
        if (lastOpenedCategory == null) {
            ArrayList<WallapersCategoryModel> categories = ReturnSortedCategories();
            // Stays null when there are no categories; LoadList then gives the category grid no
            // items.
            if (!categories.isEmpty())
                lastOpenedCategory = categories.get(0);
        }
        return lastOpenedCategory;
    }

    private void OpenCategory(WallapersCategoryModel category) {
        // Tapping a locked category does nothing; its row shows the unlock countdown instead.
        if (!category.isCategoryUnlocked())
            return;
        lastOpenedCategory = category;
        // Reloads the category grid for the new category and scrolls it to the top.
        ActivateMode(ACTIVE_MODE_WALLPAERS_ENUM.WALLPAPERS_CATEGORY_MODE, true, true);
    }

    /** Opens the full-size preview of the wallpaper with its action buttons. */
    public void UseWallpaper(WallpaperRecyclerModel wallpaperRecyclerModel, boolean fromSearch) {
        MainActivity.mainActivityInstance.lastUsedWallpaperItem = wallpaperRecyclerModel;
        previewModel = wallpaperRecyclerModel;
        // Remembered so ClosePreview knows whether to return to the mode active before the search.
        previewFromSearch = fromSearch;
        try {
            previewWrapper.setVisibility(View.VISIBLE);
            // Loads the high-resolution image scaled to fit inside the view without cropping.
            AppClass.getPicassoInstance().load(wallpaperRecyclerModel.getImageHighResolutionLink()).fit().centerInside().into(previewImage);
            ((TextView) previewWrapper.findViewById(R.id.wallpapers_author)).setText(wallpaperRecyclerModel.getImageAuthor());
            UpdateFavButton();
            ((HeaderViewWallpapers) MainActivity.mainActivityInstance.findViewById(R.id.headerViewWallpaper)).SetPreviewMode();
        } catch (Exception e) {
        }
    }

    private boolean isPreviewOpen() {
        return previewWrapper != null && previewWrapper.getVisibility() == View.VISIBLE;
    }

    /** Back to the list; a preview opened from search goes back to the mode active before the search. */
    private void ClosePreview() {
        // Reloads the target list, so a favourite toggled in the preview shows when that grid
        // reappears.
        ActivateMode(previewFromSearch && lastActiveModeBeforeSearch != null ? lastActiveModeBeforeSearch : curentlyActiveMode, true, false);
    }

    private void FavoriteClicked() {
        // Toggles the flag on the model; only an add is logged.
        boolean add = !previewModel.isFavorite();
        previewModel.setFavorite(add);
        if (add)
            MainActivity.mainActivityInstance.LogAddToFavs(previewModel);
        UpdateFavButton();
        // Only the favourites grid is rebuilt; the other grids keep their rows until they are
        // reloaded.
        LoadList(ACTIVE_MODE_WALLPAERS_ENUM.FAVORITES_MODE);
        MainActivity.mainActivityInstance.CallInterstitalForWalpapersAddRemoveFromFavs();
    }

    private void UpdateFavButton() {
        favBtn.setText(previewModel.isFavorite() ? R.string.wallpapers_remove_fav : R.string.wallpapers_add_fav);
    }

    public void setLastActiveModeBeforeSearch() {
        lastActiveModeBeforeSearch = curentlyActiveMode;
    }

    /** Settings, then the preview, then category → explore → popular; false on popular. */
    public boolean OnBackPressed() {
        MainActivity mainActivity = MainActivity.mainActivityInstance;
        // Checks settings first, then the preview, then the mode chain; popular returns false so
        // the caller handles the press.
        if (mainActivity.settingsView.getVisibility() == View.VISIBLE) {
            mainActivity.settingsView.setVisibility(View.GONE);
            return true;
        }
        if (isPreviewOpen()) {
            ClosePreview();
            return true;
        }
        switch (curentlyActiveMode) {
            case WALLPAPERS_CATEGORY_MODE:
                // Category goes back through the footer's explore button; explore and favourites
                // go back through the popular footer option.
                mainActivity.PerformClickOnExploreBtnInFooterWallpapers();
                return true;
            case EXPLORE_MODE:
            case FAVORITES_MODE:
                mainActivity.ActivateFooterPopularOptionExternalyWallpapers();
                return true;
            default:
                return false;
        }
    }

    public void SettingsClicked() {
        View settingsView = MainActivity.mainActivityInstance.settingsView;
        settingsView.setVisibility(settingsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** The bottom native is added to this layout, above the lists. */
    public ViewGroup GetParrentViewForNativeAd() {
        return rootView;
    }

    public void SetScrollViewMargin(int px) {
        try {
            // The margin is set on listsWrapper, which moves all four grids at once; the catch
            // covers a call before onCreateView.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listsWrapper.getLayoutParams();
            lp.bottomMargin = px;
            listsWrapper.setLayoutParams(lp);
        } catch (Exception e) {
        }
    }

    public void NotifyAppropriateAdapterDataSetChanged() {
        // Refreshes only the visible grid.
        adapters[curentlyActiveMode.ordinal()].notifyDataSetChanged();
    }

    public void NotifyDataSetChangedIfNededOnHouseAdClicked() {
        NotifyAppropriateAdapterDataSetChanged();
    }

    public void NotifyDataSetChangedOnNativeStateChanged(int position, NativeAdsModel.NativeAdSreenType nativeAdSreenType) {
        // Matches by screen type, so only the grid whose native changed is refreshed.
        for (ListAdapter adapter : adapters)
            if (adapter.screenType == nativeAdSreenType)
                adapter.notifyDataSetChanged();
    }

    public void ActDestroyed() {
        try {
            // Cancels a pending preview image load into previewImage.
            AppClass.getPicassoInstance().cancelRequest(previewImage);
            // releases the native views held by the rows
            for (RecyclerView recyclerView : recyclerViews)
                recyclerView.setAdapter(null);
        } catch (Exception e) {
        }
    }

    /**
     * Rows of wallpapers or categories with a native row after every NATIVE_AD_FREQUENCY items
     * (the k-th native row asks the manager for index k).
     */
    class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Passed to the ads manager together with the native index, and matched in
         * NotifyDataSetChangedOnNativeStateChanged.
         */
        final NativeAdsModel.NativeAdSreenType screenType;
        ArrayList<Object> items = new ArrayList<>();

        ListAdapter(NativeAdsModel.NativeAdSreenType screenType) {
            this.screenType = screenType;
        }

        void SetItems(ArrayList<Object> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        boolean isAdPosition(int position) {
            // With N = NATIVE_AD_FREQUENCY, natives sit at positions N, 2N+1, 3N+2 and so on; e.g.
            // if N were 4, at positions 4, 9 and 14.
            return (position + 1) % (NativeAdsManager.NATIVE_AD_FREQUENCY + 1) == 0;
        }

        @Override
        public int getItemCount() {
            // Adds one native per full group of N items; e.g. with N = 4, 10 items give 12 rows,
            // and 8 items give 10 rows that end on a native.
            return items.size() + items.size() / NativeAdsManager.NATIVE_AD_FREQUENCY;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a native row, type 0 a wallpaper or category row.
            return isAdPosition(position) ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                // Native rows get an empty FrameLayout that is filled at bind time, so a recycled
                // holder can carry any ad.
                view = new FrameLayout(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpapers_item, parent, false);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isAdPosition(position)) {
                // position / (N + 1) gives the zero-based native index; e.g. with N = 4, positions
                // 4 and 9 give indexes 0 and 1.
                BindAd((FrameLayout) holder.itemView, position / (NativeAdsManager.NATIVE_AD_FREQUENCY + 1));
                return;
            }
            // Subtracts the natives before this row; e.g. with N = 4, position 10 gives 10 − 11/5
            // = 8, the ninth item.
            final Object item = items.get(position - (position + 1) / (NativeAdsManager.NATIVE_AD_FREQUENCY + 1));
            ImageView image = holder.itemView.findViewById(R.id.wallpapers_item_image);
            TextView name = holder.itemView.findViewById(R.id.wallpapers_item_name);
            TextView lock = holder.itemView.findViewById(R.id.wallpapers_item_lock);
            String imageUrl;
            if (item instanceof WallapersCategoryModel) {
                WallapersCategoryModel category = (WallapersCategoryModel) item;
                imageUrl = category.getCategoryIconUrl();
                name.setVisibility(View.VISIBLE);
                // The name uses the activity's two-letter locale.
                name.setText(category.getCategoryName(MainActivity.currentLocale_two_letter));
                boolean locked = !category.isCategoryUnlocked();
                lock.setVisibility(locked ? View.VISIBLE : View.GONE);
                if (locked) {
                    // Negative remaining time is clamped to 0; e.g. 30 hours left shows 1 day and
                    // 6 hours.
                    long remaining = Math.max(0, category.ReturnRemainingTimeUntilUnlock());
                    lock.setText(holder.itemView.getContext().getString(R.string.wallpapers_unlocks_in, remaining / DAY_MS, remaining % DAY_MS / HOUR_MS));
                }
            } else {
                imageUrl = ((WallpaperRecyclerModel) item).getImageThumbLink();
                name.setVisibility(View.GONE);
                lock.setVisibility(View.GONE);
            }
            try {
                // Picasso cancels an earlier request for the same ImageView when a new one starts,
                // so a recycled row does not end up with the old image.
                AppClass.getPicassoInstance().load(imageUrl).fit().centerCrop().into(image);
            } catch (Exception e) {
            }
            // The listener captures this bind's item and is replaced on each rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item instanceof WallapersCategoryModel)
                        OpenCategory((WallapersCategoryModel) item);
                    else
                        UseWallpaper((WallpaperRecyclerModel) item, false);
                }
            });
        }

        private void BindAd(FrameLayout container, int index) {
            // Clears whatever native the recycled holder showed before.
            container.removeAllViews();
            View adView = null;
            try {
                adView = MainActivity.mainActivityInstance.getNativeAdsManager().GetNativeAdView(screenType, index);
            } catch (Exception e) {
            }
            if (adView != null) {
                // A view can have only one parent, so the ad is detached from the row that showed
                // it before; addView would throw otherwise.
                if (adView.getParent() != null)
                    ((ViewGroup) adView.getParent()).removeView(adView);
                container.addView(adView);
            }
            // With no ad the row is hidden, though it still takes its position in the list.
            container.setVisibility(adView == null ? View.GONE : View.VISIBLE);
        }
    }
}

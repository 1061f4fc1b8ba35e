/*
 * Builds the ringtones page in code as a RelativeLayout that holds three full-size list views, and
 * switches between four modes by showing one of them. Category and favourites share the category
 * view, and favourites pass a null category. MainActivity drives the page through the public
 * methods: mode changes, back presses, download and native ad updates, and preview progress. This
 * class calls back into MainActivity.mainActivityInstance for the header, footer, settings panel
 * and media player. Most view methods return early while rootView is null, so calls made before
 * onCreateView do not touch the lists.
 */
package com.landetor.template.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.helper.nativeads.NativeAdsModel;
import com.helper.remoteconfig.RemoteConfigHelper;
import com.helper.utils.Utils;
import com.landetor.ringtones.adapters.categories.CategoriesRecyclerAdapater;
import com.landetor.ringtones.adapters.ringtones.RingtonesRecyclerAdapter;
import com.landetor.ringtones.custom.views.withrecycler.CategoryRingtonesView;
import com.landetor.ringtones.custom.views.withrecycler.ExploreView;
import com.landetor.ringtones.custom.views.withrecycler.PopularRingtonesView;
import com.landetor.ringtones.models.CategoryModel;
import com.landetor.ringtones.models.RingtoneItem;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.landetor.template.MediaPlayerClass;

/**
 * Ringtones page: popular, explore (categories), one category's ringtones and favourites. The
 * three list views sit in one RelativeLayout; the active mode decides which one is visible (the
 * category view also shows the favourites).
 */
public class RingtonesFragment extends Fragment {

    public enum ACTIVE_MODE_ENUM {
        POPULAR_MODE,
        EXPLORE_MODE,
        CATEGORY_RINGTONES_MODE,
        FAVORITES_MODE
    }

    /**
     * Starts in popular mode; ApplyMode in onCreateView shows whichever mode is set when the view
     * is built.
     */
    private ACTIVE_MODE_ENUM curentlyActiveMode = ACTIVE_MODE_ENUM.POPULAR_MODE;
    /**
     * The mode that was active when a search began; OnBackPressed uses it to choose between
     * popular and explore, and it is cleared after use.
     */
    private ACTIVE_MODE_ENUM lastActiveModeBeforeSearch;
    private CategoryModel lastOpenedCategory;

    private RelativeLayout rootView;
    private ExploreView exploreView;
    private PopularRingtonesView popularRingtonesView;
    private CategoryRingtonesView categoryRingtonesView;

    public RingtonesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new RelativeLayout(getContext());
        exploreView = new ExploreView(getContext(), this);
        popularRingtonesView = new PopularRingtonesView(getContext(), this);
        categoryRingtonesView = new CategoryRingtonesView(getContext());
        View[] lists = {popularRingtonesView, exploreView, categoryRingtonesView};
        for (View list : lists)
            rootView.addView(list, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passes false here, while ActivateMode passes true; the flag goes on to ShowCategory as
        // askToDownload.
        ApplyMode(false);
        return rootView;
    }

    public static CategoryModel ReturnDefaultCategory() {
        // Returns the first category marked default, or null if none is.
        for (CategoryModel c : Utils.ReturnCategoriesList(AppClass.getAppContext()))
            if (c.isDefaultCategory())
                return c;
        return null;
    }

    public ExploreView getExploreView() {
        return exploreView;
    }

    public PopularRingtonesView getPopularRingtonesView() {
        return popularRingtonesView;
    }

    public CategoryRingtonesView getCategoriesRingtonesView() {
        return categoryRingtonesView;
    }

    public ACTIVE_MODE_ENUM getCurentlyActiveMode() {
        return curentlyActiveMode;
    }

    /** Starts with the default category, so it is never null for the header. */
    public CategoryModel getLastOpenedCategory() {
        // If no category is marked default, this stays null and the lookup is retried on each
        // call.
        if (lastOpenedCategory == null)
            lastOpenedCategory = ReturnDefaultCategory();
        return lastOpenedCategory;
    }

    /**
     * Shows the list of the mode. forceHeader goes to the header; scrollToTop puts the popular list
     * back at its top. A mode change stops a running preview.
     */
    public void ActivateMode(ACTIVE_MODE_ENUM mode, boolean forceHeader, boolean scrollToTop) {
        // The preview is stopped only when the mode actually changes and a player is active, so
        // activating the same mode again keeps it playing.
        if (mode != curentlyActiveMode && MainActivity.mediaPlayerState != null && MainActivity.mediaPlayerState.isPlayerActive())
            MainActivity.mainActivityInstance.stopMediaPlayer();
        curentlyActiveMode = mode;
        try {
            // Wrapped so a failure while hiding the settings panel does not stop the mode change.
            MainActivity.mainActivityInstance.settingsView.setVisibility(View.GONE);
        } catch (Exception e) {

        }
        ApplyMode(true);
        // Only the popular list is scrolled; other modes ignore scrollToTop.
        if (scrollToTop && popularRingtonesView != null)
            popularRingtonesView.scrollToPosition(0);
        MainActivity.mainActivityInstance.SetHeaderMode(mode, forceHeader);
    }

    private void ApplyMode(boolean askToDownload) {
        if (rootView == null)
            return;
        popularRingtonesView.setVisibility(curentlyActiveMode == ACTIVE_MODE_ENUM.POPULAR_MODE ? View.VISIBLE : View.GONE);
        exploreView.setVisibility(curentlyActiveMode == ACTIVE_MODE_ENUM.EXPLORE_MODE ? View.VISIBLE : View.GONE);
        // Category and favourites modes both display categoryRingtonesView.
        boolean categoryList = curentlyActiveMode == ACTIVE_MODE_ENUM.CATEGORY_RINGTONES_MODE || curentlyActiveMode == ACTIVE_MODE_ENUM.FAVORITES_MODE;
        categoryRingtonesView.setVisibility(categoryList ? View.VISIBLE : View.GONE);
        if (categoryList)
            categoryRingtonesView.ShowCategory(curentlyActiveMode == ACTIVE_MODE_ENUM.FAVORITES_MODE ? null : getLastOpenedCategory(), askToDownload);
        else
            NotifyAppropriateAdapterDataSetChanged();
        if (curentlyActiveMode == ACTIVE_MODE_ENUM.POPULAR_MODE)
            MainActivity.mainActivityInstance.FixPromoPagerAdapterDrawingBug();
    }

    public void OpenCategory(CategoryModel categoryModel) {
        lastOpenedCategory = categoryModel;
        ActivateMode(ACTIVE_MODE_ENUM.CATEGORY_RINGTONES_MODE, true, false);
    }

    /** Bottom margin of the lists, e.g. the height of a bottom native over them. */
    public void SetScrollViewMargin(int px) {
        if (rootView == null)
            return;
        View[] lists = {popularRingtonesView, exploreView, categoryRingtonesView};
        for (View list : lists) {
            ((RelativeLayout.LayoutParams) list.getLayoutParams()).bottomMargin = px;
            list.requestLayout();
        }
    }

    public void NotifyDataSetChangedIfNededOnHouseAdClicked() {
        NotifyAppropriateAdapterDataSetChanged();
    }

    public void NotifyDataSetChangedOnNativeStateChanged(int position, NativeAdsModel.NativeAdSreenType nativeAdSreenType) {
        if (rootView == null)
            return;
        // Each screen type refreshes the list that shows it; category and favourites natives share
        // categoryRingtonesView's adapter, and other types are ignored.
        if (nativeAdSreenType == NativeAdsModel.NativeAdSreenType.RINGTONES_POPULAR)
            popularRingtonesView.getRingtonesCustomListAdapter().notifyDataSetChanged();
        else if (nativeAdSreenType == NativeAdsModel.NativeAdSreenType.RINGTONES_EXPLORE)
            exploreView.NotifyAdpterDatasetChanged();
        else if (nativeAdSreenType == NativeAdsModel.NativeAdSreenType.RINGTONES_CATEGORY || nativeAdSreenType == NativeAdsModel.NativeAdSreenType.RINGTONES_FAVORITES)
            categoryRingtonesView.getRingtonesCustomListAdapter().notifyDataSetChanged();
    }

    /** Download state of a category: percent to the explore rows, state changes to the open category too. */
    public void DownloadProgressChanged(String url, double progress, CategoriesRecyclerAdapater.UPDATE_TYPE updateType) {
        if (rootView == null)
            return;
        // Explore always gets the update; the category view gets only non-progress updates, with
        // progress cut to an int, e.g. 42.7 becomes 42.
        exploreView.UpdateProgress(url, progress, updateType);
        if (updateType != CategoriesRecyclerAdapater.UPDATE_TYPE.DOWNLOAD_PROGRESS_CHANGED)
            categoryRingtonesView.UpdatelEmentWithUrl(url, (int) progress, updateType);
    }

    /**
     * Unlike DownloadProgressChanged, this reaches only the explore view and checks exploreView
     * rather than rootView.
     */
    public void DownloadProgressChangedExplorereView(String url, double progress, CategoriesRecyclerAdapater.UPDATE_TYPE updateType) {
        if (exploreView != null)
            exploreView.UpdateProgress(url, progress, updateType);
    }

    public void SettingsClicked() {
        View settingsView = MainActivity.mainActivityInstance.settingsView;
        // Toggles the panel: visible becomes gone, and any other state becomes visible.
        settingsView.setVisibility(settingsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void setLastActiveModeBeforeSearch() {
        lastActiveModeBeforeSearch = curentlyActiveMode;
    }

    /** Opens the ringtone's category (popular for the bundled ones) and scrolls to it. */
    public void UseRingtone(RingtoneItem ringtoneItem, boolean fromSearch) {
        MainActivity ma = MainActivity.mainActivityInstance;
        ma.lastUsedRingtoneItem = ringtoneItem;
        // A category id that is not in the map gives null and takes the popular branch, the same
        // as the default category.
        CategoryModel category = Utils.ReturnFinalHashMapCategories(AppClass.getAppContext()).get(ringtoneItem.getCategoryID());
        if (category == null || category.isDefaultCategory()) {
            ma.ActivateFooterPopularOptionExternaly();
            if (popularRingtonesView != null)
                popularRingtonesView.getRingtonesCustomListAdapter().ScrollToRingtone(ringtoneItem.getRingtoneID());
        } else {
            ma.ActivateFooterExploreOptionExternaly();
            // Called after the footer switch so category mode is the last one set; the category
            // view then scrolls to the ringtone.
            OpenCategory(category);
            if (categoryRingtonesView != null)
                categoryRingtonesView.ScrollToRingtone(ringtoneItem.getRingtoneID());
        }
        // Outside search the remembered mode is dropped, so back from the category goes to
        // explore.
        if (!fromSearch)
            lastActiveModeBeforeSearch = null;
    }

    public void ActDestroyed() {
        // Stops the shared progress loop, whose listener refers to this fragment's adapters.
        MediaPlayerClass.StopUpdatingProgressBar();
    }

    /** Settings first; category goes back to explore (or to popular when the search started there); explore and favourites go to popular. */
    public boolean OnBackPressed() {
        // Returns true when the press is handled here; false lets the caller handle it, as in
        // popular mode or when remote config hides popular.
        MainActivity ma = MainActivity.mainActivityInstance;
        if (ma.settingsView != null && ma.settingsView.getVisibility() == View.VISIBLE) {
            ma.settingsView.setVisibility(View.GONE);
            return true;
        }
        boolean popularVisible = RemoteConfigHelper.isMostPopularScreenVisible();
        if (curentlyActiveMode == ACTIVE_MODE_ENUM.CATEGORY_RINGTONES_MODE) {
            // Goes back to popular only if the search began there and popular is enabled;
            // otherwise it goes to explore.
            if (lastActiveModeBeforeSearch == ACTIVE_MODE_ENUM.POPULAR_MODE && popularVisible)
                ma.ActivateFooterPopularOptionExternaly();
            else
                ma.ActivateFooterExploreOptionExternaly();
            lastActiveModeBeforeSearch = null;
            return true;
        }
        if ((curentlyActiveMode == ACTIVE_MODE_ENUM.EXPLORE_MODE || curentlyActiveMode == ACTIVE_MODE_ENUM.FAVORITES_MODE) && popularVisible) {
            ma.ActivateFooterPopularOptionExternaly();
            return true;
        }
        return false;
    }

    public void NotifyExplorerViewdataSetChanged() {
        if (exploreView != null)
            exploreView.NotifyAdpterDatasetChanged();
    }

    public void ResetAppropriateModeList() {
        NotifyAppropriateAdapterDataSetChanged();
    }

    /** Progress of the preview goes to the row of that ringtone in the visible list. */
    public void StartUpdatingAppropriateProgressView(final int ringtoneId) {
        // Each tick looks up the adapter again, so after a mode change the progress goes to the
        // visible list, or nowhere in explore.
        MediaPlayerClass.StartUpdatingProgressBar(new MediaPlayerClass.ProgressListener() {
            @Override
            public void ProgressChanged(int percent) {
                RingtonesRecyclerAdapter adapter = ActiveRingtonesAdapter();
                if (adapter != null)
                    adapter.SetPlayingProgress(ringtoneId, percent);
            }
        });
    }

    private RingtonesRecyclerAdapter ActiveRingtonesAdapter() {
        // Explore shows categories rather than ringtone rows, so it has no adapter here.
        if (rootView == null || curentlyActiveMode == ACTIVE_MODE_ENUM.EXPLORE_MODE)
            return null;
        // Category and favourites both resolve to the category view's adapter.
        return curentlyActiveMode == ACTIVE_MODE_ENUM.POPULAR_MODE ? popularRingtonesView.getRingtonesCustomListAdapter()
                : categoryRingtonesView.getRingtonesCustomListAdapter();
    }

    public void NotifyAppropriateViewsMSCahnged() {
        RingtonesRecyclerAdapter adapter = ActiveRingtonesAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void NotifyAppropriateAdapterDataSetChanged() {
        if (rootView == null)
            return;
        // Routes the refresh to the visible view; category and favourites share the last branch.
        if (curentlyActiveMode == ACTIVE_MODE_ENUM.POPULAR_MODE)
            popularRingtonesView.NotifyAdpterDatasetChanged();
        else if (curentlyActiveMode == ACTIVE_MODE_ENUM.EXPLORE_MODE)
            exploreView.NotifyAdpterDatasetChanged();
        else
            categoryRingtonesView.NotifyAdpterDatasetChanged();
    }

    /**
     * Returns null before onCreateView has run.
     */
    public ViewGroup GetParrentViewForNativeAd() {
        return rootView;
    }
}

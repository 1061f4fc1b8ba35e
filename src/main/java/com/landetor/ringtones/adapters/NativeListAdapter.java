/*
 * Lays out a RecyclerView as an optional header, the subclass's content rows and interleaved
 * native ad rows, and maps between adapter positions and content indexes. Subclasses supply the
 * content count, holders and binding, and may supply a header view. Header and ad rows share one
 * bare FrameLayout holder, into which Attach moves the current view at bind time. Ad views are
 * fetched from the main activity's NativeAdsManager by ad index.
 */
package com.landetor.ringtones.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.helper.nativeads.NativeAdsManager;
import com.helper.nativeads.NativeAdsModel;
import com.landetor.template.MainActivity;

/**
 * Base of the ringtone lists: an optional header row, the content rows, and a native ad row after
 * every NativeAdsManager.NATIVE_AD_FREQUENCY content rows (the k-th ad row asks for ad index k).
 */
public abstract class NativeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0, TYPE_AD = 1, TYPE_CONTENT = 2;
    /**
     * Must be positive, because every position mapping divides by it or by F + 1.
     */
    private static final int F = NativeAdsManager.NATIVE_AD_FREQUENCY;

    public NativeAdsModel.NativeAdSreenType adType;

    protected NativeListAdapter(NativeAdsModel.NativeAdSreenType adType) {
        this.adType = adType;
    }

    protected abstract int ContentCount();

    protected abstract RecyclerView.ViewHolder CreateContentHolder(ViewGroup parent);

    protected abstract void BindContent(RecyclerView.ViewHolder holder, int contentIndex);

    /** The header row's view, or null for no header. */
    protected View HeaderView() {
        return null;
    }

    private int HeaderCount() {
        return HeaderView() != null ? 1 : 0;
    }

    public int PositionOfContent(int contentIndex) {
        // Each full group of F earlier items adds one ad row. For example, with F = 3 and no
        // header, content index 4 sits at position 4 + 1 = 5.
        return HeaderCount() + contentIndex + contentIndex / F;
    }

    @Override
    public int getItemCount() {
        int n = ContentCount();
        // Adds n/F ad rows: with F = 3, n = 7 gives 9 rows, and n = 6 gives 8 rows, the last of
        // them an ad.
        return HeaderCount() + n + n / F;
    }

    @Override
    public int getItemViewType(int position) {
        int h = HeaderCount();
        if (position < h)
            return TYPE_HEADER;
        // Rows repeat in blocks of F content rows and one ad. With F = 3, positions 3 and 7 after
        // the header are ads.
        return (position - h) % (F + 1) == F ? TYPE_AD : TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CONTENT)
            return CreateContentHolder(parent);
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(container) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        int positionAfterHeader = position - HeaderCount();
        if (type == TYPE_CONTENT) {
            // Subtracts the ads that come before this row: with F = 3, position 5 after the header
            // gives content index 5 - 1 = 4.
            BindContent(holder, positionAfterHeader - positionAfterHeader / (F + 1));
        } else if (type == TYPE_HEADER) {
            Attach((FrameLayout) holder.itemView, HeaderView());
        } else {
            View ad = null;
            try {
                // The k-th ad row, counting from 0, asks for ad k. Any failure, such as no main
                // activity yet, leaves a null view and so a hidden row.
                ad = MainActivity.mainActivityInstance.getNativeAdsManager().GetNativeAdView(adType, positionAfterHeader / (F + 1));
            } catch (Exception e) {

            }
            Attach((FrameLayout) holder.itemView, ad);
        }
    }

    /** Moves the view into the row container; a null view leaves an empty, GONE row. */
    private static void Attach(FrameLayout container, View view) {
        container.removeAllViews();
        if (view != null) {
            // A view may have only one parent and addView throws otherwise. Detaching first lets
            // the same header or ad view move between recycled rows.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        container.setVisibility(view != null ? View.VISIBLE : View.GONE);
    }
}

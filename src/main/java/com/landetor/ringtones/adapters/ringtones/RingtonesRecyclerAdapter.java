/*
 * Binds ringtone rows into the base's interleaved list and routes their button clicks to the main
 * activity. Whether a row is playing is read at bind time from MainActivity.mediaPlayerState.
 * Playback progress is pushed in through SetPlayingProgress, which only touches rows on screen.
 * The RecyclerView is captured when the adapter is attached; progress updates and ScrollToRingtone
 * do nothing before that.
 */
package com.landetor.ringtones.adapters.ringtones;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helper.nativeads.NativeAdsModel;
import com.helper.utils.Utils;
import com.landetor.ringtones.adapters.NativeListAdapter;
import com.landetor.ringtones.models.RingtoneItem;
import com.landetor.template.MainActivity;
import com.landetor.template.R;

import java.util.ArrayList;

/**
 * Ringtone rows (popular, category and favourites lists): preview play/stop with progress, the
 * set-as buttons, licence and favourite toggle. Natives and the optional header come from the base.
 */
public class RingtonesRecyclerAdapter extends NativeListAdapter {

    /**
     * Held by reference, not copied, so removals from a favourites list also change the caller's
     * list.
     */
    private ArrayList<RingtoneItem> ringtones = new ArrayList<>();
    /**
     * Fixed for the adapter's life, but the header itself still depends on the main activity at
     * every call.
     */
    private final boolean withPromoHeader;
    private boolean favoritesList;
    private RecyclerView recyclerView;

    public RingtonesRecyclerAdapter(NativeAdsModel.NativeAdSreenType adType, boolean withPromoHeader) {
        super(adType);
        this.withPromoHeader = withPromoHeader;
    }

    public void SetRingtones(ArrayList<RingtoneItem> ringtones, boolean favoritesList) {
        this.ringtones = ringtones;
        this.favoritesList = favoritesList;
        notifyDataSetChanged();
    }

    /** Updates the progress bar of the visible row of that ringtone. */
    public void SetPlayingProgress(int ringtoneId, int percent) {
        if (recyclerView == null)
            return;
        // Only attached children are scanned, and header and ad rows fail the instanceof test. A
        // row scrolled off screen misses updates until it is shown again.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder h = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (h instanceof RingtoneHolder && ((RingtoneHolder) h).item.getRingtoneID() == ringtoneId)
                ((RingtoneHolder) h).progress.setProgress(percent);
        }
    }

    public void ScrollToRingtone(int ringtoneId) {
        for (int i = 0; i < ringtones.size(); i++) {
            if (ringtones.get(i).getRingtoneID() == ringtoneId && recyclerView != null) {
                // Converts the content index to an adapter position so header and ad rows are
                // counted. For example, with a header and F = 3, index 4 goes to 1 + 4 + 1 = 6.
                recyclerView.scrollToPosition(PositionOfContent(i));
                return;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected View HeaderView() {
        // No header row at all when the promo isn't wanted or there is no main activity yet, which
        // shifts every other position down by one.
        if (!withPromoHeader || MainActivity.mainActivityInstance == null)
            return null;
        return MainActivity.mainActivityInstance.getPromoUnlockView();
    }

    @Override
    protected int ContentCount() {
        return ringtones.size();
    }

    @Override
    protected RecyclerView.ViewHolder CreateContentHolder(ViewGroup parent) {
        return new RingtoneHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtones_row_ringtone, parent, false));
    }

    @Override
    protected void BindContent(RecyclerView.ViewHolder holder, int contentIndex) {
        RingtoneHolder h = (RingtoneHolder) holder;
        h.item = ringtones.get(contentIndex);
        h.name.setText(h.item.getRingtoneName(MainActivity.currentLocale_two_letter));
        boolean playing = IsPlaying(h.item);
        h.play.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        h.progress.setVisibility(playing ? View.VISIBLE : View.GONE);
        // A row that isn't playing is reset to 0, so a recycled holder shows no earlier ringtone's
        // progress.
        if (!playing)
            h.progress.setProgress(0);
        h.fav.setImageResource(h.item.isFavorite() ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    private static boolean IsPlaying(RingtoneItem item) {
        // A null state counts as not playing.
        return MainActivity.mediaPlayerState != null && MainActivity.mediaPlayerState.isPlayerActive() && MainActivity.mediaPlayerState.getActivesoundRingtone_ID() == item.getRingtoneID();
    }

    class RingtoneHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RingtoneItem item;
        TextView name;
        ImageView play, fav;
        ProgressBar progress;

        RingtoneHolder(View v) {
            super(v);
            name = v.findViewById(R.id.ringtone_name);
            play = v.findViewById(R.id.ringtone_play);
            fav = v.findViewById(R.id.ringtone_fav);
            progress = v.findViewById(R.id.ringtone_progress);
            int[] clickable = {R.id.ringtone_play, R.id.ringtone_fav, R.id.ringtone_set_ringtone, R.id.ringtone_set_notif,
                    R.id.ringtone_set_alarm, R.id.ringtone_set_contact, R.id.ringtone_licence};
            // The holder is the single listener for all seven buttons and tells them apart by view
            // id.
            for (int id : clickable)
                v.findViewById(id).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            MainActivity ma = MainActivity.mainActivityInstance;
            int id = v.getId();
            if (id == R.id.ringtone_fav) {
                item.setFavorite(!item.isFavorite());
                // Widgets are refreshed on every favourite toggle, before the list itself changes.
                Utils.UpdateMyWidgets(v.getContext());
                if (item.isFavorite())
                    ma.LogAddToFavs(item);
                else if (favoritesList)
                    ringtones.remove(item);
                // A full rebind, because a removal shifts the positions of all later rows and ads.
                notifyDataSetChanged();
                return;
            }
            if (id == R.id.ringtone_licence) {
                ma.ShowRingtoneLicenceDialog(item);
                return;
            }
            // Recorded before every action below; favourite and licence clicks return earlier and
            // leave it unchanged.
            ma.lastUsedRingtoneItem = item;
            if (id == R.id.ringtone_play) {
                // A second tap on the ringtone that is playing stops it instead of restarting it.
                if (IsPlaying(item))
                    ma.stopMediaPlayer();
                else
                    ma.startMediaPlayer(item);
            } else if (id == R.id.ringtone_set_ringtone)
                ma.SetAsRingtone(item);
            else if (id == R.id.ringtone_set_notif)
                ma.SetAsNotif(item);
            else if (id == R.id.ringtone_set_alarm)
                ma.SetAsAlarm(item);
            else if (id == R.id.ringtone_set_contact)
                ma.SetAsContactRingtone(item);
        }
    }
}

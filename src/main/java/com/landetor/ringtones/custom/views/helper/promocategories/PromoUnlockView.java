/*
 * Header for the popular list. Pages are built in code from the promo models held statically by
 * RingtoneChooser. RefreshListOfCategories filters those models into promos and tells the pager
 * adapter to rebuild. A main-thread Handler advances the pager every four seconds between
 * ResumeAutoScrool and PauseAutoScrool. RefreshRingtoneOfTheDay fills the text line below from
 * RingtoneChooser. A tap on a page opens the premium dialog through MainActivity's static
 * instance. DestroyView stops the scrolling and detaches the view from its parent.
 */
package com.landetor.ringtones.custom.views.helper.promocategories;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.helper.utils.Utils;
import com.landetor.ringtones.custom.views.helper.promocategories.RingtoneOfTheDayChooser.RingtoneChooser;
import com.landetor.ringtones.custom.views.helper.promocategories.models.PromoCategoryUnlockViewModel;
import com.landetor.ringtones.custom.views.helper.promocategories.models.RingtoneOfDay;
import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.AppClass;
import com.landetor.template.MainActivity;
import com.landetor.template.R;

import java.util.ArrayList;

/**
 * Header of the popular list: an auto-scrolling pager of the premium categories that are still
 * locked (a tap opens the premium dialog) and the ringtone of the day.
 */
public class PromoUnlockView extends RelativeLayout {

    /**
     * Both the first delay after ResumeAutoScrool and the gap between later steps, in
     * milliseconds.
     */
    private static final long AUTO_SCROLL_MS = 4000;

    private final ViewPager pager;
    private final TextView ringtoneOfDay;
    /**
     * The filtered pages; the adapter reads this list directly, so every change must be followed
     * by notifyDataSetChanged.
     */
    private final ArrayList<PromoCategoryUnlockViewModel> promos = new ArrayList<>();
    /**
     * Bound to the main looper, so autoScroll and its pager calls always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return promos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is enough to
            // match a view to its key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Because promos is cleared and refilled in place, POSITION_NONE makes the pager drop
            // and rebuild every page on notifyDataSetChanged instead of keeping stale ones.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = CreatePage(promos.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // Advances only when there is more than one page, and wraps at the end: with 3 pages
            // and the current page at 2, (2 + 1) % 3 moves it to 0.
            if (pagerAdapter.getCount() > 1)
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pagerAdapter.getCount(), true);
            // Reschedules itself on every run, even with 0 or 1 pages, so pages added later start
            // scrolling; only removeCallbacks stops the loop.
            handler.postDelayed(this, AUTO_SCROLL_MS);
        }
    };

    public PromoUnlockView(Context context) {
        super(context);
        inflate(context, R.layout.ringtones_view_promo, this);
        pager = findViewById(R.id.promo_pager);
        ringtoneOfDay = findViewById(R.id.promo_ringtone_of_day);
        // The adapter is attached once here; promos starts empty, so no page exists until
        // RefreshListOfCategories runs.
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Builds the page in code: an optional image, then the localized category name, then the
     * unlock label, in a vertical layout over the category's colour.
     */
    private View CreatePage(PromoCategoryUnlockViewModel promo) {
        final CategoryModel category = promo.getPromoCategory();
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(category.getCategoryColor());
        TextView name = new TextView(getContext());
        name.setText(category.getCategoryName(MainActivity.currentLocale_two_letter));
        name.setTextColor(promo.getCategoryNameTxtColor());
        // Given in sp by the single-argument setTextSize.
        name.setTextSize(20);
        TextView callToAction = new TextView(getContext());
        callToAction.setText(R.string.ringtones_promo_unlock);
        callToAction.setTextColor(promo.getCallToActionLabelColor());
        callToAction.setBackgroundColor(promo.getCallToActionColor());
        // Padding values are in pixels, so they are not scaled for screen density.
        callToAction.setPadding(24, 8, 24, 8);
        // The image is added only when a URL is set, and before the texts, so it sits on top.
        if (promo.getPromoCategoryImageUrl() != null) {
            ImageView image = new ImageView(getContext());
            // Picasso loads asynchronously, so the image fills in after the page is already shown.
            AppClass.getPicassoInstance().load(promo.getPromoCategoryImageUrl()).into(image);
            page.addView(image);
        }
        page.addView(name);
        page.addView(callToAction);
        page.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the category as final, so each page opens the dialog for its own
                // category, whatever position it is in.
                MainActivity.mainActivityInstance.ShowPremiumCategoryDialog(category, true);
            }
        });
        return page;
    }

    /** Keeps only the premium categories that are still locked. */
    public void RefreshListOfCategories() {
        // Rebuilds the list from scratch. A model is kept only if its category is non-null,
        // premium and not yet unlocked, and the full app is not bought; once the full app is
        // bought, the list is always empty.
        promos.clear();
        for (PromoCategoryUnlockViewModel promo : RingtoneChooser.promoCategoryUnlockViewModelArrayList) {
            CategoryModel c = promo.getPromoCategory();
            if (c != null && c.isCategoryPremium(getContext()) && !c.isPremiumCategoryUnlocked() && !Utils.IsFullAppBought(getContext()))
                promos.add(promo);
        }
        pagerAdapter.notifyDataSetChanged();
        // With no pages the pager is hidden; the ringtone-of-the-day line is managed separately.
        pager.setVisibility(promos.isEmpty() ? GONE : VISIBLE);
    }

    public void RefreshRingtoneOfTheDay() {
        // Returns null when the promo models hold no ringtones, which hides the line.
        RingtoneOfDay r = RingtoneChooser.ChooseRingtoneOfTheDay();
        ringtoneOfDay.setVisibility(r == null ? GONE : VISIBLE);
        if (r != null)
            ringtoneOfDay.setText(getContext().getString(R.string.ringtones_of_the_day, r.getRingtoneName(),
                    r.getCategory().getCategoryName(MainActivity.currentLocale_two_letter)));
    }

    /**
     * Removing any pending run first means that repeated resumes never stack several loops, which
     * would scroll faster than the interval.
     */
    public void ResumeAutoScrool() {
        handler.removeCallbacks(autoScroll);
        handler.postDelayed(autoScroll, AUTO_SCROLL_MS);
    }

    public void PauseAutoScrool() {
        handler.removeCallbacks(autoScroll);
    }

    /** Pages inside a recycled list row can stay blank; re-setting the adapter redraws them. */
    public void FixPromoPagerAdapterDrawingBug() {
        // The current page is saved first and restored without animation, so re-attaching the same
        // adapter does not visibly jump to another page.
        int current = pager.getCurrentItem();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(current, false);
    }

    /**
     * Stops the scroll loop before detaching, so the handler does not keep moving a pager that is
     * no longer shown.
     */
    public void DestroyView() {
        PauseAutoScrool();
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }
}

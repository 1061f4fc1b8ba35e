package com.landetor.ringtones.custom.views.helper.promocategories.RingtoneOfTheDayChooser;

import com.landetor.ringtones.custom.views.helper.promocategories.models.PromoCategoryUnlockViewModel;
import com.landetor.ringtones.custom.views.helper.promocategories.models.RingtoneOfDay;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the promo categories (filled by CategoriesJsonParser) and picks the ringtone of the day.
 */
public class RingtoneChooser
{
    public static ArrayList<PromoCategoryUnlockViewModel> promoCategoryUnlockViewModelArrayList = new ArrayList<>();

    /** The day of the year indexes all promo ringtones in list order; null when there are none. */
    public static RingtoneOfDay ChooseRingtoneOfTheDay() {
        ArrayList<RingtoneOfDay> all = new ArrayList<>();
        for (PromoCategoryUnlockViewModel model : promoCategoryUnlockViewModelArrayList) {
            if (model.getPromoRingtones() != null)
                all.addAll(model.getPromoRingtones());
        }
        if (all.isEmpty()) return null;
        return all.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % all.size());
    }
}

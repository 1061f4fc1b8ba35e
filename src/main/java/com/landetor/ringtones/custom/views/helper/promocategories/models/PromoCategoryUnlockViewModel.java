/*
 * Plain data for one promo page. It holds the category being promoted, the ringtones that may be
 * picked as ringtone of the day, an optional image URL, and three ARGB colours for the name, the
 * unlock label background and its text. PromoUnlockView reads it when building and filtering
 * pages; RingtoneChooser reads its ringtone list.
 */
package com.landetor.ringtones.custom.views.helper.promocategories.models;

import com.landetor.ringtones.models.CategoryModel;

import java.util.ArrayList;

/**
 * One page of the promo-unlock view: a category, its ringtones of the day and its colours.
 */
public class PromoCategoryUnlockViewModel
{
    private CategoryModel promoCategory;
    /**
     * Starts empty rather than null; a null set later is skipped by RingtoneChooser, which checks
     * for it.
     */
    private ArrayList<RingtoneOfDay> promoRingtones = new ArrayList<>();
    /**
     * Null means the page is built without an image.
     */
    private String promoCategoryImageUrl;
    /**
     * Opaque ARGB defaults, used unless a setter replaces them; all three are applied as raw
     * colour ints with no resource lookup.
     */
    private int categoryNameTxtColor = 0xFFFFFFFF;
    private int callToActionColor = 0xFF4CAF50;
    private int callToActionLabelColor = 0xFFFFFFFF;

    public PromoCategoryUnlockViewModel() {
    }

    public CategoryModel getPromoCategory() { return promoCategory; }
    public void setPromoCategory(CategoryModel promoCategory) { this.promoCategory = promoCategory; }

    public ArrayList<RingtoneOfDay> getPromoRingtones() { return promoRingtones; }
    public void setPromoRingtones(ArrayList<RingtoneOfDay> promoRingtones) { this.promoRingtones = promoRingtones; }

    public String getPromoCategoryImageUrl() { return promoCategoryImageUrl; }
    public void setPromoCategoryImageUrl(String promoCategoryImageUrl) { this.promoCategoryImageUrl = promoCategoryImageUrl; }

    public int getCategoryNameTxtColor() { return categoryNameTxtColor; }
    public void setCategoryNameTxtColor(int categoryNameTxtColor) { this.categoryNameTxtColor = categoryNameTxtColor; }

    public int getCallToActionColor() { return callToActionColor; }
    public void setCallToActionColor(int callToActionColor) { this.callToActionColor = callToActionColor; }

    public int getCallToActionLabelColor() { return callToActionLabelColor; }
    public void setCallToActionLabelColor(int callToActionLabelColor) { this.callToActionLabelColor = callToActionLabelColor; }
}

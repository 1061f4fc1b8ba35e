/*
 * Immutable pair of a ringtone name and the CategoryModel it belongs to; PromoUnlockView shows
 * both in the ringtone-of-the-day line, with the category name localized.
 */
package com.landetor.ringtones.custom.views.helper.promocategories.models;

import com.landetor.ringtones.models.CategoryModel;

import java.io.Serializable;

/**
 * A promoted ringtone name and the (premium) category it comes from.
 */
public class RingtoneOfDay implements Serializable
{
    private String ringtoneName;
    private CategoryModel category;

    public RingtoneOfDay(String ringtoneName, CategoryModel category) {
        this.ringtoneName = ringtoneName;
        this.category = category;
    }

    public String getRingtoneName() { return ringtoneName; }
    public CategoryModel getCategory() { return category; }
}

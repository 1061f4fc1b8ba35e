package com.helper.json.ringtones_parsers.categories;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.landetor.ringtones.custom.views.helper.promocategories.RingtoneOfTheDayChooser.RingtoneChooser;
import com.landetor.ringtones.custom.views.helper.promocategories.models.PromoCategoryUnlockViewModel;
import com.landetor.ringtones.custom.views.helper.promocategories.models.RingtoneOfDay;
import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.AppClass;
import com.google.gson.Gson;
import com.helper.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds category models from the cached categories JSON, falling back to the bundled asset. As
 * side effects it replaces the shared promo list and rewrites three preference maps.
 */
public class CategoriesJsonParser
{
    private final static String LOG_TAG = "CategoriesJsonParser";

    //CATEGORY JSON Keys
    private static final String categoriesRoot_JSON_TAG = "categories";
    private static final String numOfRingtones_JSON_TAG = "number_of_ringtones";
    private static final String categoryName_JSON_TAG = "category_name";
    private static final String categoryVersion_JSON_TAG = "category_version";
    private static final String categoryIcon_JSON_TAG = "category_icon";
    private static final String categoryColor_JSON_TAG = "category_color";
    private static final String packageUrl_JSON_TAG = "package_link";
    private static final String defaultCategory_TAG = "deafult_category";
    private static final String category_for_inapp = "inapp";
    private static final String categoryRewardVideoType_JSON_TAG = "premium_reward_video";
    private static final String categoryPremium_order_JSON_TAG = "premium_order";
    private static final String first_version_for_lock = "first_version_for_lock";

    //categories ringtones of day
    private static final String categoryRingtones_of_day_JSON_TAG = "promo_ringtones_of_day";
    private static final String category_promo_image_JSON_TAG = "category_promo_image";
    private static final String category_name_color_JSON_TAG = "category_name_color";
    private static final String category_call_to_action_color_JSON_TAG = "category_call_to_action_color";
    private static final String category_call_to_action_txt_color_JSON_TAG = "category_call_to_action_txt_color";

    /**
     * The promo list is reset before parsing. Any missing required key or unparsable color in any
     * entry of the cached JSON discards it, and the bundled asset is parsed instead.
     */
    public static ArrayList<CategoryModel> ParseJson(Context context)
    {
        //init promo categories
        RingtoneChooser.promoCategoryUnlockViewModelArrayList = new ArrayList<>();
        ArrayList<CategoryModel> arrayListCategories = new ArrayList<>();
        ArrayList<Integer> premiumCategoriesList = new ArrayList<>();
        ArrayList<Integer> noPremiumOrderCategoriesList = new ArrayList<>();
        ArrayList<Integer> inappCategoriesList = new ArrayList<>();

        // The asset is read on every call, even when a cached copy exists, because it is passed as
        // the default value.
        String defaultCategoryJson = Utils.loadJSONFromAsset(context , "categories_default_json/categories.json");
        // This key must match the one GetCategoriesTask writes the downloaded JSON under.
        String categoriesJson = PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_SHARED_PREFS_CATEGORIES_JSON_VER2" , defaultCategoryJson);
        if (categoriesJson != null)
        {
            try {
                JSONObject object = new JSONObject(categoriesJson);
                JSONArray categoryJsonArray = object.getJSONArray(categoriesRoot_JSON_TAG);
                for(int i=0;i<categoryJsonArray.length();i++)
                {

                    JSONObject categoryJsonObject =  categoryJsonArray.getJSONObject(i);

                    //init category object
                    CategoryModel categoryModel = new CategoryModel();

                    //generate unique id for category
                    String packageUrl = categoryJsonObject.getString(CategoriesJsonParser.packageUrl_JSON_TAG);
                    // The ID depends only on package_link. Two entries with the same link share an
                    // ID and merge in the preference maps.
                    int generatedCategoryID = Utils.GenerateCategoryIDFromLink(packageUrl);
                    categoryModel.setCategoryID(generatedCategoryID);

                    //category name
                    HashMap<String , String> category_name_hash_table = new HashMap<>();
                    JSONObject categoryNameJsonObj = categoryJsonObject.getJSONObject(categoryName_JSON_TAG);
                    Iterator<String> categorynameIterator = categoryNameJsonObj.keys();
                    while (categorynameIterator.hasNext())
                    {
                        String languageName = categorynameIterator.next();
                        // A failing language entry is skipped rather than failing the whole
                        // category.
                        try
                        {
                            String categoryName = categoryNameJsonObj.getString(languageName);

                            //Remove unwanted white spaces from the category name
                            categoryName = Utils.RemoveUnwantedSpaces(categoryName);

                            category_name_hash_table.put(languageName , categoryName);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    categoryModel.setDefaultCategory(categoryJsonObject.getBoolean(defaultCategory_TAG));
                    categoryModel.setCategoryNameHashTable(category_name_hash_table);
                    categoryModel.setNumOfRingtones(categoryJsonObject.getInt(numOfRingtones_JSON_TAG));
                    String colorString = categoryJsonObject.getString(categoryColor_JSON_TAG);
                    // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". It throws
                    // on anything else, and that discards the whole JSON.
                    categoryModel.setCategoryColor(Color.parseColor(colorString));
                    categoryModel.setCategoryIconUrl(categoryJsonObject.getString(categoryIcon_JSON_TAG));
                    categoryModel.setCategoryVersionFromJson(categoryJsonObject.getInt(categoryVersion_JSON_TAG));
                    categoryModel.setPackageUrl(packageUrl);

                    //add index (position value from json) to know the original index in the json
                    categoryModel.setJsonPositionInList(i);

                    //Check whether the category applies to this installation's version
                    boolean isValid_Category_version = true;
                    // With a lock value of 50, an installation first at version 45 is excluded,
                    // while 50 or higher is included. Excluded categories are still returned in
                    // the list. Only the inapp, reward-video and promo handling skips them.
                    if(categoryJsonObject.has(first_version_for_lock))
                    {
                        //category is valid only if the first installed version is not older than the given version
                        if(AppClass.FirstInstallBgVersionCode < categoryJsonObject.getInt(first_version_for_lock))
                        {
                            isValid_Category_version = false;
                        }
                    }

                    //determine if category is an inapp category and add category to list
                    if (categoryJsonObject.has(category_for_inapp) && isValid_Category_version)
                    {
                        // The ID is listed whenever the key is present, whatever its value. The
                        // value itself only goes to the model.
                        categoryModel.SetCategoryForInapp(categoryJsonObject.getBoolean(category_for_inapp));
                        Log.i("parser_tag", "category for inapp: " + category_for_inapp);
                        inappCategoriesList.add(categoryModel.getCategoryID());
                    }

                    //determine if category is premium reward video category and then add the category to list
                    if(categoryJsonObject.has(categoryRewardVideoType_JSON_TAG) && isValid_Category_version)
                    {
                        boolean isRewardVideoCategory = categoryJsonObject.getBoolean(categoryRewardVideoType_JSON_TAG);
                        if(isRewardVideoCategory)
                        {
                            //if category is a reward video category, then add the category to list
                            premiumCategoriesList.add(categoryModel.getCategoryID());
                        }
                    }

                    //determine if this category is excluded from the premium order
                    if(categoryJsonObject.has(categoryPremium_order_JSON_TAG))
                    {
                        // A premium_order of false lists the category. This check ignores the
                        // version lock.
                        boolean isFreeCategory = !categoryJsonObject.getBoolean(categoryPremium_order_JSON_TAG);
                        if(isFreeCategory)
                        {
                            noPremiumOrderCategoriesList.add(categoryModel.getCategoryID());
                        }
                    }


                    //add ringtones of day to promo category
                    if(categoryJsonObject.has(categoryRingtones_of_day_JSON_TAG) && isValid_Category_version)
                    {
                        JSONArray ringtonesNamesInRingtoneOfDayArray = categoryJsonObject.getJSONArray(categoryRingtones_of_day_JSON_TAG);
                        //generate ringtone of days list for promo category
                        ArrayList<RingtoneOfDay> promoRingtonesList = new ArrayList<>();
                        for(int rod_index=0;rod_index< ringtonesNamesInRingtoneOfDayArray.length();rod_index++)
                        {
                            String ringtoneNameForDay = ringtonesNamesInRingtoneOfDayArray.getString(rod_index);
                            RingtoneOfDay ringtoneOfDay = new RingtoneOfDay(ringtoneNameForDay , categoryModel);
                            promoRingtonesList.add(ringtoneOfDay);
                        }
                        // An empty ringtone array produces no promo entry.
                        if(promoRingtonesList.size() > 0)
                        {
                            //found,, add to category
                            PromoCategoryUnlockViewModel promoCategoryUnlockViewModel = new PromoCategoryUnlockViewModel();
                            promoCategoryUnlockViewModel.setPromoCategory(categoryModel);
                            promoCategoryUnlockViewModel.setPromoRingtones(promoRingtonesList);
                            //set image for promo category (if found)
                            if(categoryJsonObject.has(category_promo_image_JSON_TAG))
                            {
                                promoCategoryUnlockViewModel.setPromoCategoryImageUrl(categoryJsonObject.getString(category_promo_image_JSON_TAG));
                            }
                            //set category name text color
                            if(categoryJsonObject.has(category_name_color_JSON_TAG))
                            {
                                String categoryNameColor = categoryJsonObject.getString(category_name_color_JSON_TAG);
                                // An invalid color here also discards the whole JSON, not just
                                // this promo entry.
                                promoCategoryUnlockViewModel.setCategoryNameTxtColor(Color.parseColor(categoryNameColor));
                            }
                            //set call to action color
                            if(categoryJsonObject.has(category_call_to_action_color_JSON_TAG))
                            {
                                String callToActionColor = categoryJsonObject.getString(category_call_to_action_color_JSON_TAG);
                                promoCategoryUnlockViewModel.setCallToActionColor(Color.parseColor(callToActionColor));
                            }
                            //set call to action label color
                            if(categoryJsonObject.has(category_call_to_action_txt_color_JSON_TAG))
                            {
                                String callToActionTxtColor = categoryJsonObject.getString(category_call_to_action_txt_color_JSON_TAG);
                                promoCategoryUnlockViewModel.setCallToActionLabelColor(Color.parseColor(callToActionTxtColor));
                            }
                            RingtoneChooser.promoCategoryUnlockViewModelArrayList.add(promoCategoryUnlockViewModel);
                        }
                    }
                    arrayListCategories.add(categoryModel);
                }
                //mark reward video categories as reward video
                MarkCategoriesAsPremiumRewardVideo(premiumCategoriesList);
                //mark no premium order categories
                MarkCategoriesAsNotPremiumOrder(noPremiumOrderCategoriesList);
                //mark categories as inapp
                MarkCategoriesFoInapp(inappCategoriesList);
                //return categories
                return arrayListCategories;
            } catch (Exception e) {
                // A cached JSON that fails to parse is dropped, and the bundled asset is parsed
                // in its place (which also rebuilds the promo list)
                if (!categoriesJson.equals(defaultCategoryJson)) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().remove("KEY_SHARED_PREFS_CATEGORIES_JSON_VER2").apply();
                    return ParseJson(context);
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Gson writes the Integer keys as JSON strings, so ID 123 is stored as {"123":true}. Duplicate
     * IDs collapse into one key.
     */
    private static void MarkCategoriesFoInapp(ArrayList<Integer> inappCategoriesList)
    {
        //init hash map
        HashMap<Integer , Boolean> premiumCategoriesHashMap = new HashMap<>();
        for(int i=0;i<inappCategoriesList.size();i++)
        {
            premiumCategoriesHashMap.put(inappCategoriesList.get(i) , true);
        }

        String premiumCategoriesHashMapJson = new Gson().toJson(premiumCategoriesHashMap);

        //store
        AppClass.getSharedPreferences().edit().putString(Utils.INAPP_CATEGORIES_HASH_MAP_PREFS_KEY , premiumCategoriesHashMapJson).apply();
    }

    /**
     * Stored in the same {"id":true} form as the inapp map, under the premium key.
     */
    private static void MarkCategoriesAsPremiumRewardVideo(ArrayList<Integer> premiumCategories)
    {
        //init hash map
        HashMap<Integer , Boolean> premiumCategoriesHashMap = new HashMap<>();
        for(int i=0;i<premiumCategories.size();i++)
        {
            premiumCategoriesHashMap.put(premiumCategories.get(i) , true);
        }

        String premiumCategoriesHashMapJson = new Gson().toJson(premiumCategoriesHashMap);

        //store
        AppClass.getSharedPreferences().edit().putString(Utils.PREMIUM_CATEGORIES_HASH_MAP_PREFS_KEY , premiumCategoriesHashMapJson).apply();
    }

    /**
     * Stored in the same {"id":true} form, listing categories whose premium_order is false.
     */
    private static void MarkCategoriesAsNotPremiumOrder(ArrayList<Integer> noPremiumOrderCategoriesList)
    {
        //init hash map
        HashMap<Integer , Boolean> noPremiumOrderCategoriesHashMap = new HashMap<>();
        for(int i=0;i<noPremiumOrderCategoriesList.size();i++)
        {
            noPremiumOrderCategoriesHashMap.put(noPremiumOrderCategoriesList.get(i) , true);
        }

        String noPremiumOrderCategoriesHashMapJson = new Gson().toJson(noPremiumOrderCategoriesHashMap);

        //store
        AppClass.getSharedPreferences().edit().putString(Utils.NO_PREMIUM_ORDER_CATEGORIES_HASH_MAP_PREFS_KEY , noPremiumOrderCategoriesHashMapJson).apply();
    }
}

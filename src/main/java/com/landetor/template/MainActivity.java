/*
 * Runs the app's one screen: a two-page pager, with ringtones at position 0 and wallpapers at
 * position 1, each page with its own header and footer. The activity routes every request from
 * those pages to ads, dialogs, category downloads, sound preview, setting sounds and wallpaper
 * use. Startup goes through the loader view: onCreate builds the helpers and starts the categories
 * fetch, InitializeFirstScreen creates the pager adapter, and ContinueButtonClicked closes the
 * loader after a short delay. Receivers registered in onResume and removed in onPause pass
 * download results into the lists. Static fields share the current instance, player state and
 * remote config with other classes.
 */
package com.landetor.template;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.landetor.ringtones.adapters.categories.CategoriesRecyclerAdapater;
import com.landetor.ringtones.custom.views.dialogs.DialogDeleteCategory;
import com.landetor.ringtones.custom.views.dialogs.DialogDoYouLikeApp;
import com.landetor.ringtones.custom.views.dialogs.DialogDownloadFailed;
import com.landetor.ringtones.custom.views.dialogs.DialogForceUpdate;
import com.landetor.ringtones.custom.views.dialogs.DialogNoInternet;
import com.landetor.ringtones.custom.views.dialogs.DialogNotEnoughStorage;
import com.landetor.ringtones.custom.views.dialogs.DialogPleaseDownloadCategory;
import com.landetor.ringtones.custom.views.dialogs.DialogPleaseWaitDownloadFinish;
import com.landetor.ringtones.custom.views.dialogs.DialogPremiumCategory;
import com.landetor.ringtones.custom.views.dialogs.DialogPremiumCategoryUnlocked;
import com.landetor.ringtones.custom.views.dialogs.DialogRateApp;
import com.landetor.ringtones.custom.views.dialogs.DialogRingtoneLicence;
import com.landetor.ringtones.custom.views.dialogs.DialogUseWidget;
import com.landetor.ringtones.custom.views.dialogs.ParrentClassDialog;
import com.landetor.ringtones.custom.views.footerview.FooterView;
import com.landetor.ringtones.custom.views.headerview.HeaderView;
import com.landetor.ringtones.custom.views.helper.promocategories.PromoUnlockView;
import com.landetor.ringtones.custom.views.keyboardclickblocker.KeyBoardClickBlocker;
import com.landetor.ringtones.custom.views.loader.LoaderView;
import com.landetor.ringtones.custom.views.native_and_house.bottomscreen.BottomScreenNative;
import com.landetor.ringtones.custom.views.searchheader.SearchHeaderView;
import com.landetor.ringtones.custom.views.settings.SettingsView;
import com.landetor.ringtones.custom.views.tabs.TabsView;
import com.landetor.ringtones.custom.views.withrecycler.CategoryRingtonesView;
import com.landetor.ringtones.custom.views.withrecycler.ExploreView;
import com.landetor.ringtones.custom.views.withrecycler.PopularRingtonesView;
import com.landetor.ringtones.models.CategoryModel;
import com.landetor.ringtones.models.RingtoneItem;
import com.landetor.template.fragments.RingtonesFragment;
import com.landetor.template.fragments.WallpapersFragment;
import com.landetor.template.viewpager.ViewPagerAdapter;
import com.landetor.wallpapers.custom.views.footerview.FooterViewWallpapers;
import com.landetor.wallpapers.custom.views.headerview.HeaderViewWallpapers;
import com.landetor.wallpapers.models.WallapersCategoryModel;
import com.landetor.wallpapers.models.WallpaperRecyclerModel;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helper.custom.downloadmanager.CustomDownloadManager;
import com.helper.interstitial.InterstitialHelper;
import com.helper.json.ringtones_parsers.categories.GetCategoriesTask;
import com.helper.json.ringtones_parsers.ringtones.RingtonesJsonParser;
import com.helper.json.wallpapers_parsers.GetWallpapersJsonsTask;
import com.helper.moreapps.MoreAppsHelper;
import com.helper.moreapps.StaticMembersMoreApps;
import com.helper.nativeads.BottomFixedAd.BottomAdManager;
import com.helper.nativeads.HouseAds.HouseAdsManager;
import com.helper.nativeads.NativeAdsManager;
import com.helper.nativeads.NativeAdsModel;
import com.helper.rate.RateHelper;
import com.helper.remoteconfig.RemoteConfigHelper;
import com.helper.userpermissions.UserPermisionsHelper;
import com.helper.utils.Utils;
import com.helper.utils.WallaperCategoryNotifsController;
import com.helper.videoads.VideoAdsHelper;
import com.helper.widget.WidgetSoundPlayReceiver;
import com.helper.writesettings.UserWriteSettingsHelper;
import com.holliday.notifications.hollidays.manager.HolidayNotificationManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    /**
     * Records which action the pending wallpaper bitmap is for. The three wallpaper click handlers
     * set it before the interstitial. CreateBitmapFromCashe reads it to choose between UseImage
     * and SaveImageToGallery, and UseImage reads it again to build either a set-as or a share
     * intent.
     */
    enum UseImageInvokeType{
        Share,
        SetAsWallPaper,
        Save
    }

    /**
     * Request code passed with the share intent in UseImage. onActivityResult acts only on
     * RINGTONE_CONTACT, so a share result only raises blockNextOnResumeRateDialogOnactvityResult,
     * as every result does.
     */
    private static final int ACTIVITY_SHARE = 22222;

    /**
     * Set to the newest instance in onCreate. LogClickForNative and the wallpaper header callback
     * reach the activity through this field instead of through an outer-class reference.
     */
    public static MainActivity mainActivityInstance;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These tokens go into whatWasClickedLast and are handed to the permission and write-settings
     * helpers together with each request. That way the helpers receive the action that triggered
     * the request.
     */
    public static final String sNothingWasClickedLast = "sNothingWasClickedLast";
    public static final String sContactRingtoneClikedLast = "sContactRingtoneClikedLast";
    public static final String sSmsNotificationClikedLast = "sSmsNotificationClikedLast";
    public static final String sAlarmToneClikedLast = "sAlarmToneClikedLast";
    public static final  String sRingtoneClikedLast= "sRingtoneClikedLast";
    public static final String sSaveWallaperClikedLast = "sSaveWallaperClikedLast";

    /**
     * Each value holds the pager position of its page. getActiveRingtonesFragment and
     * getActiveWallpapersFragment pass getValue() to adapter.getItem. The tabs built in
     * InitializeFirstScreen follow the same order: tab 0 is ringtones and tab 1 is wallpapers.
     */
    public enum ACTIVE_MODE_IN_VIEW_PAGER{
        RINGTONES_FRAGMENT(0),
        WALLPAPERS_FRAGMENT(1),
        NOT_DEFINED(1);


        private final int value;
        ACTIVE_MODE_IN_VIEW_PAGER(int value){
            this.value=value;
        }
        public int getValue() {
            return value;
        }
    }





    /**
     * Starts on the ringtones page to match the setCurrentItem(0) in InitializeFirstScreen. Only
     * onPageSelected changes it. The ad, back-press and header callbacks branch on it to decide
     * which fragment to notify.
     */
    ACTIVE_MODE_IN_VIEW_PAGER active_mode_in_view_pager=ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT;

    private static final String LOG_TAG = "MainActivity";

    /**
     * Folder suffixes that GetRingtoneFileByDirType appends to the external storage root plus the
     * package name, for devices below Android 10. For example, an alarm copy lands in
     * <external>/<package>/Alarm/<name>.mp3, so each kind of sound gets its own folder.
     */
    private static final String DIR_TYPE_CONTACT_RINGTONE = "/RingtoneContact";
    private static final String DIR_TYPE_RINGTONE = "/Ringtone";
    private static final String DIR_TYPE_SMS_NOTIF = "/SMSNOTIF";
    private static final String DIR_TYPE_ALARM = "/Alarm";

    /**
     * Request code for the contact picker started in SetAsContactRingtone. onActivityResult
     * handles this code only when the result is RESULT_OK.
     */
    private static final int RINGTONE_CONTACT = 7;

    private VideoAdsHelper videoAdsHelper=null;
    /**
     * Holds the last state reported by onPageScrollStateChanged. blockOnViewPagerScrollActive
     * returns true for any value other than idle, that is, while the user is dragging or the pager
     * is settling.
     */
    int currentViewPagerState=ViewPager.SCROLL_STATE_IDLE;


    /**
     * While false, dispatchTouchEvent drops every touch. Callers clear it for short windows and
     * restore it from a delayed Handler: 500 ms around interstitial calls and image use, 1000 ms
     * after a watch-video tap. ActivateNativeBottomAd keeps it cleared until its slide-up
     * animation ends.
     */
    private boolean userInteractionEnabled = true;

    private ViewPager viewPager;
    ViewPagerAdapter adapter;

    private LoaderView loaderView;

    /**
     * Together with lastWallpaperModelInvoked, this keeps the pending wallpaper request alive
     * while an interstitial is on screen. ContinueToImageUseAfterInterstitial reads the model's
     * high-resolution link once the ad finishes.
     */
    private UseImageInvokeType lastUseImageInvokeType;

    private WallpaperRecyclerModel lastWallpaperModelInvoked;

    /**
     * Request code for both the crop-and-set intent and the attach-data chooser in UseImage. Like
     * ACTIVITY_SHARE, onActivityResult does nothing specific with it.
     */
    private static final int ACTIVITY_SET_WALLPAER=11111;

    /**
     * The header callbacks read these four items to build their titles (returnLastUsedRingtoneName
     * and the others). They must be assigned before the header asks for a name, because those
     * callbacks dereference them directly.
     */
    public RingtoneItem lastUsedRingtoneItem;
    public RingtoneItem lastSearchedRingtoneItem;

    public WallpaperRecyclerModel lastUsedWallpaperItem;
    public WallpaperRecyclerModel lastSearchedWallpaperItem;

    /**
     * Built in onCreate with the download-success, download-failed and unzip-success actions.
     * RegisterReceivers uses it for the receiver below.
     */
    IntentFilter activityIntentFilter;

    CustomDownloadManager customDownloadManager;

    HolidayNotificationManager holidayNotificationManager;

    private RequestQueue requestQueue;

    View WallpaperCatNotif;

    /**
     * True between onResume and onPause, so other classes can check statically whether the screen
     * is in the foreground.
     */
    public static boolean ActResumed;

    /**
     * Feeds download-manager broadcasts into the ringtone lists. It returns early if the action is
     * null, if the ringtones fragment does not exist yet, or if its explore view is missing or not
     * initialized. Every action updates the explore row plus one more list. The popular list gets
     * the update when remote config makes the popular screen visible; otherwise the category list
     * does.
     */
    private final BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action=intent.getAction();
            if(action==null)
                return;

            RingtonesFragment ringfrg=getActiveRingtonesFragment();
            if(ringfrg==null)
                return;

            ExploreView explorerView=ringfrg.getExploreView();

            PopularRingtonesView popularRingtonesView=ringfrg.getPopularRingtonesView();

            CategoryRingtonesView categoryRingtonesView=ringfrg.getCategoriesRingtonesView();

            if(explorerView==null || !explorerView.isExplorerViewInitialized())
                return;

            // A finished download sets the row to progress 1 with DOWNLOAD_FINISHED. The URL extra
            // is the key the lists use to find the category row.
            if(action.equals("ACTION_DOWNLOAD_RECIVER_ACTIVITY_SUCCSESScom.freemusic.topringtones")){

                if(intent.hasExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL")){
                    explorerView.UpdatelEmentWithUrl(intent.getStringExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL"),1,CategoriesRecyclerAdapater.UPDATE_TYPE.DOWNLOAD_FINISHED);
                    if(RemoteConfigHelper.isMostPopularScreenVisible())
                        popularRingtonesView.UpdatelEmentWithUrl(intent.getStringExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL"),1,CategoriesRecyclerAdapater.UPDATE_TYPE.DOWNLOAD_FINISHED);
                    else
                        categoryRingtonesView.UpdatelEmentWithUrl(intent.getStringExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL"),1,CategoriesRecyclerAdapater.UPDATE_TYPE.DOWNLOAD_FINISHED);
                }

            }
            else if(action.equals("ACTION_DOWNLOAD_RECIVER_ACTIVITY_FAILEDcom.freemusic.topringtones")){
                // A failed download sets the row to -1 with DOWNLOAD_CANCELED, so the row returns
                // to its not-downloaded state. The failure dialog appears only when all of these
                // hold: the ringtones page is showing in explore mode, no ParrentClassDialog is
                // open, the loader is hidden and no interstitial is up.
                // Utils.ReturnCategoryModelFromUrl can return null, and then no dialog appears.
                if(intent.hasExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL")){

                    String url=intent.getStringExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL");

                    explorerView.UpdatelEmentWithUrl(url,-1,CategoriesRecyclerAdapater.UPDATE_TYPE.DOWNLOAD_CANCELED);

                    if(RemoteConfigHelper.isMostPopularScreenVisible())
                        popularRingtonesView.UpdatelEmentWithUrl(url,-1,CategoriesRecyclerAdapater.UPDATE_TYPE.DOWNLOAD_CANCELED);
                    else
                        categoryRingtonesView.UpdatelEmentWithUrl(url,-1,CategoriesRecyclerAdapater.UPDATE_TYPE.DOWNLOAD_CANCELED);

                    if(active_mode_in_view_pager== MainActivity.ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT){
                        if(ringfrg.getCurentlyActiveMode()== RingtonesFragment.ACTIVE_MODE_ENUM.EXPLORE_MODE && !isDialogShown() && !loaderView.isVisible() && !interstitialHelper.isInterstitialShown()){
                            CategoryModel model=Utils.ReturnCategoryModelFromUrl(MainActivity.this,url);
                            if(model!=null)
                                ShowDownloadFailedDialog(model);
                        }
                    }

                }
            }
            else if(action.equals("ACTION_UNZIP_RECIVER_ACTIVITY_SUCCSESScom.freemusic.topringtones")){

                // An unzip completion goes to the same rows as a download, with progress 1 and
                // UNZIPING_FINISHED.
                if(intent.hasExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL")){
                    explorerView.UpdatelEmentWithUrl(intent.getStringExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL"),1,CategoriesRecyclerAdapater.UPDATE_TYPE.UNZIPING_FINISHED);
                    if(RemoteConfigHelper.isMostPopularScreenVisible())
                        popularRingtonesView.UpdatelEmentWithUrl(intent.getStringExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL"),1,CategoriesRecyclerAdapater.UPDATE_TYPE.UNZIPING_FINISHED);
                    else
                        categoryRingtonesView.UpdatelEmentWithUrl(intent.getStringExtra("KEY_BUNDLE_RECEIVER_ACTIVITY_URL"),1,CategoriesRecyclerAdapater.UPDATE_TYPE.UNZIPING_FINISHED);
                }

            }

        }
    };


    /**
     * Set in onActivityResult and onRequestPermissionsResult. The flag below is set when a native
     * ad is opened. Both mark that the next resume follows an outside screen rather than a fresh
     * return to the app.
     */
    boolean blockNextOnResumeRateDialogOnactvityResult=false;

     boolean blockNextOnResumeRateDialogAfterNativeAdOpened=false;


    int i=1;



    View activityRootView;


    private TabLayout tabLayout;



    /**
     * Guards ContinueButtonClicked so repeated taps run the startup sequence only once. It is set
     * to true and never reset, so after a force-update stop further taps also do nothing.
     */
    private boolean continueBtnClicked=false;


    /**
     * The category that a rewarded video would unlock. ShowPremiumCategoryDialog sets it, and the
     * video helper's RewardUser callback hands it to RewordUser.
     */
    CategoryModel premiumCategoryForUnlock;

    boolean SchedulePremiumDialogShowOnLoaderClosed=false;

    /**
     * Static flag set by the global-layout listener in setKeyBoardListener. It is true while the
     * soft keyboard is open for search rather than for the rate dialog. The keyboard click blocker
     * and onPause read it.
     */
    public static boolean keyBoardOnSearchShown;


    private UserPermisionsHelper userPermisionsHelper;
    private UserWriteSettingsHelper userWriteSettingsHelper;


    /**
     * Set in onPause when the search keyboard is open. The next layout pass that sees the keyboard
     * gone then leaves the search header alone instead of calling HideSearchHeader(true), and
     * clears this flag.
     */
    boolean blockOnKeyBoardAnim=false;




    /**
     * Refreshes the wallpaper category list when the category-unlocked broadcast arrives. It does
     * nothing before the pager adapter exists, because getActiveWallpapersFragment returns null
     * until then.
     */
    private final BroadcastReceiver receiverWallpaperCategoriesUnlocked = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();

            if(wallpapersFragment!=null){
                wallpapersFragment.RefreshListOfCategoriesExternaly();
            }

        }
    };

    WallaperCategoryNotifsController wallaperCategoryNotifsController;

    IntentFilter wallpaperCategoryUnlockedIntentFilter;


    /**
     * True while the keyboard is open over the rate dialog. It tells the layout listener to move
     * the dialog back to its centered position when the keyboard closes. onPause also clears it.
     */
    boolean keyBoardOnRateDialogShown =false;

    public String whatWasClickedLast=sNothingWasClickedLast;

    /**
     * SetAsContactRingtone stores the item here before opening the contact picker. The picker
     * result carries only the chosen contact, so onActivityResult takes the sound from this field.
     */
    RingtoneItem ringtoneItemUsedForSetAsContact=null;

    HouseAdsManager houseAdsManager;

    /**
     * SaveImageToGallery shows this toast and schedules toastRunnable to cancel it after 1000 ms.
     * removeCallbacks runs first, so only the newest cancel stays queued. The try around cancel()
     * ignores the case where no toast has been created yet.
     */
    Toast toastMesaage;
    Handler toastHandler=new Handler();
    Runnable toastRunnable=new Runnable()
    {
        @Override
        public void run() {
            try {
                toastMesaage.cancel();
            }
            catch (Exception  e){

            }
        }
    };

   public SettingsView settingsView;

    BottomAdManager bottomAdManager;

    /**
     * Two-letter language code passed to the models' localized name getters. It stays "en" until
     * onCreate reads the device locale through Utils.GetTwoLetterCurrentLocale.
     */
    public static String currentLocale_two_letter="en";

    /**
     * Static preview-player state shared with MediaPlayerClass and the lists. onCreate creates it
     * as inactive with ringtone id 0. startMediaPlayer and stopMediaPlayer update it.
     */
    public static MediaPlayerClass.MediaPlayerState mediaPlayerState;

    /**
     * Static helper created first in onCreate. Later steps such as getPromoUnlockView, onResume
     * and ActivateForceUpdateDialogIfNedded call it on the instance.
     */
    public static RemoteConfigHelper remoteConfigHelper;

   FooterView footerView;

    FooterViewWallpapers footerViewWallpapers;
    HeaderViewWallpapers headerViewWallpapers;

    SearchHeaderView searchHeaderView;


    HeaderView headerView;

    NativeAdsManager nativeAdsManager;

     KeyBoardClickBlocker keyBoardClickBlocker;

    private  MoreAppsHelper mAH;


     GetWallpapersJsonsTask getWallpapersJsonstask;


    public RemoteConfigHelper getRemoteConfigHelper() {
        return remoteConfigHelper;
    }

    /**
     * Shows the interstitial for the "add_fav_wllp" placement. The wallpaper lists call it when an
     * item is added to or removed from favorites.
     */
    public void CallInterstitalForWalpapersAddRemoveFromFavs(){
        interstitialHelper.CallInterstitial(MainActivity.this,"add_fav_wllp");
    }

    /**
     * Builds a per-screen event name from the visible page, the fragment's mode and the ad index.
     * For example, index 3 on the wallpaper popular list logs "Ntv_wllp_popular_list_Click_3". If
     * the page's fragment is null the method returns before anything is logged. Modes with no
     * branch, such as favorites, log only the aggregate "Native_all_Click" events at the end.
     */
    public void LogClickForNative(int nativeIndex){

        if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.WALLPAPERS_FRAGMENT){
            WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
            if(wallpapersFragment==null)
                return;
            if(wallpapersFragment.getCurentlyActiveMode()== WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM.POPULAR_MODE){
                Utils.LogIntersttialAndNativeEventsOnFirebase(this,"Ntv_wllp_popular_list_Click_" + nativeIndex);
            }
            else if(wallpapersFragment.getCurentlyActiveMode() == WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM.WALLPAPERS_CATEGORY_MODE){
                Utils.LogIntersttialAndNativeEventsOnFirebase(this,"Ntv_category_wllp_list_Click_" + nativeIndex);
            }
            else if(wallpapersFragment.getCurentlyActiveMode() == WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM.EXPLORE_MODE){
                Utils.LogIntersttialAndNativeEventsOnFirebase(this,"Ntv_all_wllp_categories_list_Click_" + nativeIndex);
            }
        }
        else if(active_mode_in_view_pager == ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT){
            RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();

            if(ringtonesFragment==null)
                return;
            if(ringtonesFragment.getCurentlyActiveMode()== RingtonesFragment.ACTIVE_MODE_ENUM.POPULAR_MODE){
                Utils.LogIntersttialAndNativeEventsOnFirebase(this,"Ntv_rngt_popular_list_Click_" + nativeIndex);
            }
            else if(ringtonesFragment.getCurentlyActiveMode()== RingtonesFragment.ACTIVE_MODE_ENUM.CATEGORY_RINGTONES_MODE){
                Utils.LogIntersttialAndNativeEventsOnFirebase(this,"Ntv_category_rngt_list_Click_" + nativeIndex);
            }
            else if(ringtonesFragment.getCurentlyActiveMode() == RingtonesFragment.ACTIVE_MODE_ENUM.EXPLORE_MODE){
                Utils.LogIntersttialAndNativeEventsOnFirebase(this,"Ntv_all_rngt_categories_list_Click_" + nativeIndex);
            }
        }

        Utils.LogIntersttialAndNativeEventsOnFirebase(this,"Native_all_Click");
        Utils.LogIntersttialAndNativeEventsOnAppMetrica(this,"Native_all_Click");
        MainActivity.mainActivityInstance.LogEventOnFB("Native_all_Click");
        Utils.LogInterstitialNativeAndVideoClickOnAppMetrica();
    }

    public void LogEventOnFB(String eventName){
    }

    public void SetBottomAdWrapperVisible(boolean visbile){
        bottomFixedAdWrapper.setVisibility(visbile?View.VISIBLE:View.GONE);
    }



    /**
     * Delegates to the promo view. The exception is swallowed because DestroyPromoUnlockView sets
     * promoUnlockView to null, which makes this call throw.
     */
    public void FixPromoPagerAdapterDrawingBug(){
        try {
            promoUnlockView.FixPromoPagerAdapterDrawingBug();
        }
        catch (Exception  e){

        }
    }


    public ACTIVE_MODE_IN_VIEW_PAGER getActive_mode_in_view_pager() {
        return active_mode_in_view_pager;
    }

    RelativeLayout bottomFixedAdWrapper;

    InterstitialHelper interstitialHelper;

    public void SetFooterExploreView(){
        footerView.SetupExploreNotifVisibility();
    }


    public FooterViewWallpapers getFooterViewWallpapers() {
        return footerViewWallpapers;
    }

    public NativeAdsManager getNativeAdsManager() {
        return nativeAdsManager;
    }

    public HouseAdsManager getHouseAdsManager() {
        return houseAdsManager;
    }


    /**
     * The lists call this to ignore taps while a page swipe is in progress.
     */
    public boolean blockOnViewPagerScrollActive(){
        return currentViewPagerState!=ViewPager.SCROLL_STATE_IDLE;
    }

    /**
     * Despite its name, this binds the pager and its page listener. The tabs get their icons
     * later, in InitializeFirstScreen, once an adapter exists. The wallpaper category badge starts
     * GONE and becomes INVISIBLE the first time the wallpapers page is selected.
     */
    private void setupTabIcons() {

        viewPager = findViewById(R.id.viewpager);

        WallpaperCatNotif=findViewById(R.id.wallpaper_cat_notif);
        WallpaperCatNotif.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps a pager position to a mode: 0 is ringtones and 1 is wallpapers. Any other
                // position becomes NOT_DEFINED, which SetActiveHeaderAndFooter treats like the
                // wallpapers page.
                switch (position){
                    case 0: {
                        active_mode_in_view_pager=ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT;
                        break;
                    }
                    case 1: {
                        active_mode_in_view_pager=ACTIVE_MODE_IN_VIEW_PAGER.WALLPAPERS_FRAGMENT;
                        // The first-time event is logged once, guarded by the
                        // "wallpapers_section_opened" preference. The every-time event follows on
                        // each selection of the wallpapers page.
                        if(!AppClass.getSharedPreferences().getBoolean("wallpapers_section_opened",false)){
                            AppClass.LogEventUsingFirebase(AppClass.getAppContext(),"wallpaper_section_first_time");
                            AppClass.getSharedPreferences().edit().putBoolean("wallpapers_section_opened", true).apply();
                        }

                        AppClass.LogEventUsingFirebase(AppClass.getAppContext(),"wallpaper_section_every_time");

                        WallpaperCatNotif.setVisibility(View.INVISIBLE);

                        break;
                    }
                    default: active_mode_in_view_pager=ACTIVE_MODE_IN_VIEW_PAGER.NOT_DEFINED;

                }

                // Runs after every selection, so the headers, footers, colors and search adapter
                // always follow the page the user lands on.
                SetActiveHeaderAndFooter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Records the state, then acts only when the pager settles to idle. Landing on
                // wallpapers stops any ringtone preview so sound does not keep playing on the
                // other page. Landing on either page refreshes that page's adapter. Failures in
                // both steps are ignored.
                currentViewPagerState=state;

                if(state== ViewPager.SCROLL_STATE_IDLE){
                    if(active_mode_in_view_pager==ACTIVE_MODE_IN_VIEW_PAGER.WALLPAPERS_FRAGMENT)
                    {
                        try {
                            if(mediaPlayerState.isPlayerActive())
                                stopMediaPlayer();
                        }
                        catch (Exception e){

                        }
                        try {
                            WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                            if(wallpapersFragment!=null)
                                wallpapersFragment.NotifyAppropriateAdapterDataSetChanged();
                        }
                        catch (Exception e){

                        }
                    }
                   else if(active_mode_in_view_pager==ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT){
                        try {

                            RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
                            if(ringtonesFragment!=null)
                                ringtonesFragment.NotifyAppropriateAdapterDataSetChanged();
                        }
                        catch (Exception e){

                        }
                    }

                }
            }
        });

    }

    /**
     * Hides all four bars first, then shows the ringtones pair or the wallpapers pair. The pair's
     * color (officialColor or wallpaper_official_color) goes to the status bar, tabs, settings and
     * search background through SetTopPartsColors. Last, the search adapter is reset so that
     * search results match the page now showing.
     */
    private void SetActiveHeaderAndFooter(){
        headerViewWallpapers.setVisibility(View.INVISIBLE);
        footerViewWallpapers.setVisibility(View.INVISIBLE);
        headerView.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);

        int activeColor=ContextCompat.getColor(this,R.color.officialColor);

        if(active_mode_in_view_pager==ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT){
            headerView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        }
        else{
            headerViewWallpapers.setVisibility(View.VISIBLE);
            footerViewWallpapers.setVisibility(View.VISIBLE);
            activeColor=ContextCompat.getColor(this,R.color.wallpaper_official_color);
        }

        SetTopPartsColors(activeColor);
        searchHeaderView.SetSearchAdapter();
    }


    private void SetTopPartsColors(int color){
        setStatusBarColor(color);
        setTabsBarColor(color);
        setSettingsbackgroundColor(color);
        setSearchBackgroundColor(color);
    }


    /**
     * Posts the mode change to the UI thread, so callers on any thread can switch the keyboard
     * click blocker safely.
     */
    public void SetAppropriateModeForKeyboardKeyBlocker(final KeyBoardClickBlocker.KEYBOARD_CLICK_BLOCKER_MODE_ENUM keyboard_click_blocker_mode_enum){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                keyBoardClickBlocker.SetKeyBoardClickBlockerState(keyboard_click_blocker_mode_enum);
            }
        });
    }



    /**
     * Switches between VISIBLE and INVISIBLE rather than GONE, so the blocker keeps its place in
     * the layout while hidden.
     */
    public void SetBlackMaskColorOnKeyBoardClicker(boolean visible){
        try {
            if(visible)
                keyBoardClickBlocker.setVisibility(View.VISIBLE);
            else
                keyBoardClickBlocker.setVisibility(View.INVISIBLE);
        }
        catch (Exception e){

        }

    }

    /**
     * Returns the adapter's item at position 0 whether or not that page is the one showing;
     * "Active" in the name does not mean the selected page. It returns null until
     * InitializeFirstScreen assigns the adapter. The cast requires the adapter's item at position
     * 0 to be a RingtonesFragment.
     */
    private RingtonesFragment getActiveRingtonesFragment(){
        if(adapter!=null){
           return (RingtonesFragment)adapter.getItem(ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT.getValue());
        }

        return null;
    }

    /**
     * Same as above for position 1, which must hold a WallpapersFragment. Callers check for null
     * because the adapter is created only after the loader's first-screen callback.
     */
    private WallpapersFragment getActiveWallpapersFragment(){
        if(adapter!=null){
            return (WallpapersFragment) adapter.getItem(ACTIVE_MODE_IN_VIEW_PAGER.WALLPAPERS_FRAGMENT.getValue());
        }

        return null;
    }



    public LoaderView getLoaderView() {
        return loaderView;
    }

    public boolean isUserInteractionEnabled() {
        return userInteractionEnabled;
    }

    public void setUserInteractionEnabled(boolean userInteractionEnabled) {
        this.userInteractionEnabled = userInteractionEnabled;
    }

    /**
     * Returning false without calling super drops the event before any view receives it. That is
     * how setUserInteractionEnabled(false) blocks the whole screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)

    {
        if (userInteractionEnabled) {
            // Allow user inteaction for this event
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    GetCategoriesTask getCategoriesTask;

    /**
     * Started in onCreate, so the categories JSON loads while the loader is showing. It is stopped
     * when the loader builds the first screen and again in onDestroy.
     */
    private void StartRingtonesGetCategoriesTask(){
        getCategoriesTask=new GetCategoriesTask(this,"https://archive.org/download/wallpapers_categories/categories.json");
        getCategoriesTask.execute();
    }

    private void StopRingtonesGetCategoriesTask(){
        getCategoriesTask.StopTask();
    }

    /**
     * The order of these steps matters. remoteConfigHelper comes first because later steps and
     * onResume use it. setContentView must come before every findViewById. activityRootView must
     * be assigned before setKeyBoardListener reads it. InitializeMainActivityViews must run before
     * BottomAdManager is built, because it assigns bottomFixedAdWrapper. SetUpLoaderView comes
     * last and shows the loader that drives the rest of startup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        remoteConfigHelper=new RemoteConfigHelper(this);

        RateHelper.StoreEntryNumber(this);

        StartRingtonesGetCategoriesTask();


        wallaperCategoryNotifsController=new WallaperCategoryNotifsController(this);

        mainActivityInstance=this;

        // Stores the screen width in pixels in a static field that other classes read.
        Utils.screenWidth=getBaseContext().getResources().getDisplayMetrics().widthPixels;


        keyBoardOnRateDialogShown=false;

        // These Utils resets run before the pager or any list exists, so the category maps and the
        // ringtone color array start empty for this instance.
        Utils.AnulateWallapersCategoriesFinalHasMap();
        Utils.AnulateGategoriesFinalHasMap();
        Utils.AnnulateRingtonesColorArray();
        // The player fields are static and can outlive an earlier activity. Creating fresh state
        // and releasing any leftover MediaPlayer keeps a sound from a previous instance from
        // playing on.
        mediaPlayerState=new MediaPlayerClass.MediaPlayerState(false,0);
        resetMediaPlayer();






        // Must come before the view lookups below: setupTabIcons, the root view,
        // InitializeMainActivityViews and the loader.
        setContentView(R.layout.activity_main);

        SetUpPromoUnlockView();




        InitializeProgressDialog();

        // Initializing ViewPager
        setupTabIcons();

        // Must be assigned before setKeyBoardListener, which adds its layout listener to this
        // view.
        activityRootView = findViewById(R.id.main_activity_root);



        mFirebaseAnalytics= FirebaseAnalytics.getInstance(this);



        userPermisionsHelper=new UserPermisionsHelper(this);
        userWriteSettingsHelper=new UserWriteSettingsHelper(this);

        setKeyBoardListener();

        nativeAdsManager=new NativeAdsManager(this,true);


        interstitialHelper=new InterstitialHelper(this);

        // BottomNativeClosed sets the current page's scroll margin back to 0, undoing the margin
        // that ActivateNativeBottomAd adds. ImageUseInterstitialFinished continues the pending
        // wallpaper action. InterstitialClosed retries the premium-category prompt, which waits
        // while an interstitial is up, and then asks for notification permission if needed.
        interstitialHelper.setInteratitialHelperInterface(new InterstitialHelper.InteratitialHelperInterface() {
            @Override
            public void BottomNativeClosed() {
                try {
                    if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT){
                        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
                        if(ringtonesFragment!=null)
                            ringtonesFragment.SetScrollViewMargin(0);
                    }
                    else if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.WALLPAPERS_FRAGMENT){
                        WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                        if(wallpapersFragment!=null)
                            wallpapersFragment.SetScrollViewMargin(0);
                    }
                }
                catch (Exception e){

                }
            }

            @Override
            public void OnNativeOpened() {
                blockNextOnResumeRateDialogAfterNativeAdOpened=true;
            }

            @Override
            public void ImageUseInterstitialFinished() {
                ContinueToImageUseAfterInterstitial();
            }

            @Override
            public void InterstitialClosed() {
                TryToShowUnlockPremiumCategoryIfNeded();

                userPermisionsHelper.requestNotificationPermissionIfRequired();
            }
        });


        videoAdsHelper=new VideoAdsHelper(this,false);

        // The reward callback passes premiumCategoryForUnlock, set when the premium dialog opened,
        // to RewordUser. The other three callbacks are no-ops.
        videoAdsHelper.setVideoHelperInterface(new VideoAdsHelper.VideoHelperInterface() {
            @Override
            public void RewardUser() {
                RewordUser(premiumCategoryForUnlock);
            }

            @Override
            public void VideoShown() {

            }

            @Override
            public void VideoClosed() {

            }

            @Override
            public void VideoNoFill() {

            }
        });

        rateHelper=new RateHelper();

        // RateHelper decides when to prompt and calls back here. The first step opens the "do you
        // like" dialog; the second opens the store listing directly through ShowRateAppDialog and
        // RateApp.
        rateHelper.setRateHelperInterface(new RateHelper.RateHelperInterface() {
            @Override
            public void ShowDoYouLikeAppDialog() {

                ShowDouYouLikeAppDialog();

            }

            @Override
            public void ShowRateAppDialog() {
                MainActivity.this.ShowRateAppDialog();
            }
        });

        // When a house ad's loaded state changes, only the fragment of the page now showing
        // refreshes its list.
        houseAdsManager=new HouseAdsManager(this);

        houseAdsManager.setHouseAdsManagerInterface(new HouseAdsManager.HouseAdsManagerInterface() {
            @Override
            public void loadedStateChanged() {

                if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT){
                    RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
                    if(ringtonesFragment!=null)
                        ringtonesFragment.NotifyDataSetChangedIfNededOnHouseAdClicked();
                }
                else if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.WALLPAPERS_FRAGMENT){
                    WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                    if(wallpapersFragment!=null)
                        wallpapersFragment.NotifyDataSetChangedIfNededOnHouseAdClicked();
                }
            }
        });

        // A loaded native ad notifies both fragments whatever page is showing, so the list on the
        // hidden page also gets its ad slot. A destroyed ad notifies only the current page's
        // fragment.
        nativeAdsManager.setNativeAdsManagerInterface(new NativeAdsManager.NativeAdsManagerInterface() {
            @Override
            public void nativeAdLoaded(NativeAdsModel.NativeAdSreenType nativeAdSreenType, int position) {
                Log.i("test_wallpaper_native","nativeAdLoaded "+nativeAdSreenType.toString()+" position "+position);

                try {
                    RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();

                    if(ringtonesFragment!=null){
                        ringtonesFragment.NotifyDataSetChangedOnNativeStateChanged(position,nativeAdSreenType);
                    }
                }
                catch (Exception e){

                }

                try {
                    WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                    if(wallpapersFragment!=null)
                        wallpapersFragment.NotifyDataSetChangedOnNativeStateChanged(position,nativeAdSreenType);
                }
                catch (Exception e){

                }

            }

            @Override
            public void nativeAdDestroyed(NativeAdsModel.NativeAdSreenType nativeAdSreenType, int position) {
                if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT){

                    RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();

                    if(ringtonesFragment!=null)
                        ringtonesFragment.NotifyDataSetChangedOnNativeStateChanged(position,nativeAdSreenType);
                }
                else if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.WALLPAPERS_FRAGMENT){
                    WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                    if(wallpapersFragment!=null)
                        wallpapersFragment.NotifyDataSetChangedOnNativeStateChanged(position,nativeAdSreenType);
                }
            }

            @Override
            public void OnNativeOpened() {
                blockNextOnResumeRateDialogAfterNativeAdOpened=true;
            }
        });

        currentLocale_two_letter=Utils.GetTwoLetterCurrentLocale(this);

        // Receivers registered with these filters use RECEIVER_NOT_EXPORTED, so they get only
        // broadcasts sent from inside the app.
        activityIntentFilter=new IntentFilter();

        activityIntentFilter.addAction("ACTION_DOWNLOAD_RECIVER_ACTIVITY_SUCCSESScom.freemusic.topringtones");
        activityIntentFilter.addAction("ACTION_DOWNLOAD_RECIVER_ACTIVITY_FAILEDcom.freemusic.topringtones");
        activityIntentFilter.addAction("ACTION_UNZIP_RECIVER_ACTIVITY_SUCCSESScom.freemusic.topringtones");

        wallpaperCategoryUnlockedIntentFilter=new IntentFilter();

        wallpaperCategoryUnlockedIntentFilter.addAction("ACTION_WALLPER_CATEGORY_UNLOCKEDcom.freemusic.topringtones");

        customDownloadManager=new CustomDownloadManager(this);

        // Forwards download progress, keyed by package URL, to the ringtones fragment so the row's
        // progress view moves. The update is dropped while the pager adapter does not exist yet.
        customDownloadManager.setCustomDownloadManagerInterface(new CustomDownloadManager.CustomDownloadManagerInterface() {
            @Override
            public void ProgressChanged(long DMID, String url, double progress) {
                RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
                if(ringtonesFragment!=null)
                    ringtonesFragment.DownloadProgressChanged(url,progress,CategoriesRecyclerAdapater.UPDATE_TYPE.DOWNLOAD_PROGRESS_CHANGED);
            }
        });

        // Assigns bottomFixedAdWrapper, which the BottomAdManager on the next line needs.
        InitializeMainActivityViews();

        bottomAdManager=new BottomAdManager(this,bottomFixedAdWrapper,true);

        bottomAdManager.setBottomAdManagerInterface(new BottomAdManager.BottomAdManagerInterface() {
            @Override
            public void nativeAdStateChanged() {

            }

            @Override
            public void OnNativeOpened() {

            }
        });





        // Shows the loader. Its callbacks then run InitializeFirstScreen, LoadInterstitials,
        // ContinueButtonClicked and LoaderClosed.
        SetUpLoaderView();

        holidayNotificationManager=new HolidayNotificationManager(this,"ic_launcher","mipmap");

    }




    /**
     * Returns null when remote config turns the promo view off, even though an instance exists.
     * Callers must check for null.
     */
    public PromoUnlockView getPromoUnlockView() {
        if(remoteConfigHelper.isPromoUnlockViewActive())
            return promoUnlockView;
        else
            return null;
    }

    /**
     * Posts the unlock to the UI thread. It stores the category, unlocks it, throws away the old
     * promo view and builds a fresh one so its category list and ringtone of the day show the new
     * state.
     */
    public void RewordUser(final CategoryModel premiumCategoryForUnlock){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.premiumCategoryForUnlock=premiumCategoryForUnlock;
                UnlockPremiumCategory(MainActivity.this.premiumCategoryForUnlock);
                DestroyPromoUnlockView();
                promoUnlockView=new PromoUnlockView(MainActivity.this);
                promoUnlockView.RefreshListOfCategories();

                if(promoUnlockView!=null)
                    promoUnlockView.RefreshRingtoneOfTheDay();
            }
        });
    }

    PromoUnlockView promoUnlockView;

    private void SetUpPromoUnlockView(){
        promoUnlockView=new PromoUnlockView(this);
    }

    /**
     * Wires the settings panel, both footers, the search header, both headers and the keyboard
     * click blocker to this activity. It ends with SetActiveHeaderAndFooter so the starting page
     * gets its bars and colors.
     */
    private void InitializeMainActivityViews(){
        bottomFixedAdWrapper=findViewById(R.id.bottom_fixed_ad_wrapper);

        settingsView=findViewById(R.id.settings_view);
        settingsView.setSettingsViewInterface(new SettingsView.SettingsViewInterface() {
            @Override
            public void ShowRateDialogs() {
                ShowDouYouLikeAppDialog();
            }

            @Override
            public void ShareApp() {
                MainActivity.this.ShareApp();
            }

            @Override
            public void PrivacyPolicy() {
                GoToPrivacyPolicy();
            }

            @Override
            public void ManageConsent() {
                TryToInvokeGdprFormAgain();
            }

            @Override
            public void Widget() {
                ShowWidgetDialog();
            }

            @Override
            public void MoreApps() {
                CallMoreApps();
            }
        });


        footerView=findViewById(R.id.footerView);
        footerView.setFooterViewInterface(new FooterView.FooterViewInterface() {
            @Override
            public void PopularClicked() {
                PopularClickedFromFooter();
            }

            @Override
            public void ExploreClicked() {
                ExploreClickedFromFooter();
            }

            @Override
            public void FavoritesClicked() {

                RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
                if(ringtonesFragment!=null){
                    ringtonesFragment.ActivateMode(RingtonesFragment.ACTIVE_MODE_ENUM.FAVORITES_MODE,true,false);
                }

            }

            @Override
            public void MoreAppsClicked() {
                CallMoreApps();
            }

            // Falls back to POPULAR_MODE while the ringtones fragment does not exist yet, so the
            // footer always gets a mode to highlight.
            @Override
            public RingtonesFragment.ACTIVE_MODE_ENUM ReturnActiveState() {

                RingtonesFragment.ACTIVE_MODE_ENUM active_mode_enum= RingtonesFragment.ACTIVE_MODE_ENUM.POPULAR_MODE;

                RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
                if(ringtonesFragment!=null)
                    active_mode_enum=ringtonesFragment.getCurentlyActiveMode();

                return active_mode_enum;
            }
        });

        footerViewWallpapers=findViewById(R.id.footerViewWallpapers);
        // The wallpaper footer mirrors the ringtone footer. Popular passes true for both flags;
        // explore and favorites pass true and false, the same pattern the ringtone footer uses.
        footerViewWallpapers.setFooterViewInterface(new FooterViewWallpapers.FooterViewInterface() {
            @Override
            public void PopularClicked() {
                WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                if(wallpapersFragment!=null)
                    wallpapersFragment.ActivateMode(WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM.POPULAR_MODE,true,true);

            }

            @Override
            public void ExploreClicked() {
                WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                if(wallpapersFragment!=null)
                    wallpapersFragment.ActivateMode(WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM.EXPLORE_MODE,true,false);
            }

            @Override
            public void FavoritesClicked() {
                WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                if(wallpapersFragment!=null)
                    wallpapersFragment.ActivateMode(WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM.FAVORITES_MODE,true,false);
            }

            @Override
            public void MoreAppsClicked() {
                CallMoreApps();

            }

            @Override
            public WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM ReturnActiveState() {

                WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM active_mode_wallpaers=WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM.POPULAR_MODE;
                WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                if(wallpapersFragment!=null)
                    active_mode_wallpaers=wallpapersFragment.getCurentlyActiveMode();

                return active_mode_wallpaers;
            }


        });

        searchHeaderView=findViewById(R.id.search_header_view);
        searchHeaderView.setSearchViewInterface(new SearchHeaderView.SearchHeaderViewInterface() {
            @Override
            public MainActivity retunMainActivity() {
                return MainActivity.this;
            }

            @Override
            public ACTIVE_MODE_IN_VIEW_PAGER returnActiveModeInViewpager() {
                return active_mode_in_view_pager;
            }
        });

        headerView=findViewById(R.id.headerView);
        // Back from either header first lets the bottom native ad close itself, then runs the
        // normal onBackPressed chain.
        headerView.setHeaderInterface(new HeaderView.HeaderInterface() {
            @Override
            public void BackClicked() {
                interstitialHelper.getBottomScreenNative().InvalidateIfNeded();
                onBackPressed();
            }

            @Override
            public void SettingsClicked() {
                RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
                if(ringtonesFragment!=null)
                    ringtonesFragment.SettingsClicked();
            }

            @Override
            public void SearchClicked() {

                searchHeaderView.SwitchToSearchMode();
            }

            @Override
            public String returnLastOpenedCategoryName() {
                RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
                String categoryName="";
                if(ringtonesFragment!=null)
                    categoryName=ringtonesFragment.getLastOpenedCategory().getCategoryName(currentLocale_two_letter);
                return categoryName;
            }

            // Reads lastUsedRingtoneItem directly, so it must only be called after an item has
            // been used. The two search and wallpaper variants below work the same way.
            @Override
            public String returnLastUsedRingtoneName() {
                return lastUsedRingtoneItem.getRingtoneName(currentLocale_two_letter);
            }

            @Override
            public String returnLastSearchedRingtoneName() {
                return lastSearchedRingtoneItem.getRingtoneName(currentLocale_two_letter);
            }

            @Override
            public MainActivity retunMainActivity() {
                return MainActivity.this;
            }
        });

        headerViewWallpapers=findViewById(R.id.headerViewWallpaper);
        headerViewWallpapers.setHeaderInterface(new HeaderViewWallpapers.HeaderInterfaceWallpapers() {
            @Override
            public void BackClicked() {
                interstitialHelper.getBottomScreenNative().InvalidateIfNeded();
                onBackPressed();
            }

            @Override
            public void SettingsClicked() {

                WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                if(wallpapersFragment!=null)
                    wallpapersFragment.SettingsClicked();
            }

            @Override
            public void SearchClicked() {


                searchHeaderView.SwitchToSearchMode();
            }

            @Override
            public String returnLastOpenedCategoryName() {

                WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();
                String categoryName="";
                if(wallpapersFragment!=null)
                    categoryName=wallpapersFragment.getLastOpenedCategory().getCategoryName(currentLocale_two_letter);
                return categoryName;

            }

            @Override
            public String returnLastUsedWallpaperName() {
                return lastUsedWallpaperItem.getImageName();
            }

            @Override
            public String returnLastSearchedWallpaperName() {
                return lastSearchedWallpaperItem.getImageName();
            }

            @Override
            public MainActivity retunMainActivity() {
                return mainActivityInstance;
            }
        });

        // While the search keyboard is open, a touch on the blocker is consumed and closes the
        // keyboard. Otherwise it returns false and the touch reaches the views underneath.
        keyBoardClickBlocker=findViewById(R.id.keyBoardClickBlocker);
        keyBoardClickBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(keyBoardOnSearchShown){
                    HideKeyBoard();
                    return true;
                }
                else
                    return false;
            }
        });

        SetActiveHeaderAndFooter();
    }


    /**
     * Clears the stored consent form and updates the manage-consent button, then loads a new form
     * and shows it. The button's visibility is refreshed again after the form is dismissed or
     * fails to load.
     */
    private void TryToInvokeGdprFormAgain(){
        AppClass.consentForm=null;
        settingsView.SetManageConsentBtnVisibility();

        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        AppClass.consentForm=consentForm;
                        AppClass.consentForm.show(MainActivity.this,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {

                                        settingsView.SetManageConsentBtnVisibility();
                                    }
                                });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        settingsView.SetManageConsentBtnVisibility();
                    }
                }
        );
    }

    private void PopularClickedFromFooter(){
        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
        if(ringtonesFragment!=null)
            ringtonesFragment.ActivateMode(RingtonesFragment.ACTIVE_MODE_ENUM.POPULAR_MODE,true,true);
    }

    private void ExploreClickedFromFooter(){
        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
        if(ringtonesFragment!=null)
            ringtonesFragment.ActivateMode(RingtonesFragment.ACTIVE_MODE_ENUM.EXPLORE_MODE,true,false);

    }

    /**
     * Tries the store app's market: URI first. If no app can take it, the method falls back to the
     * store's web page. If both fail, the failure is ignored.
     */
    public void RateApp(){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.freemusic.topringtones"));
            startActivity(i);
        }
        catch (Exception e){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.freemusic.topringtones")));
            }
            catch (Exception e2){

            }

        }
    }

    /**
     * Shares the store link as plain text, with the app name as subject, through a system chooser.
     */
    private void ShareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" android app");


        String link="https://play.google.com/store/apps/details?id=com.freemusic.topringtones";

        sendIntent.putExtra(Intent.EXTRA_TEXT,link);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.settings_share)));
    }

    private void GoToPrivacyPolicy(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-maker.example/privacy-policy/")));
        }
        catch (Exception e){

        }
    }

    /**
     * Tries the developer page first with the intent restricted to the store app's package. If
     * that start throws, for example because the app is missing, the same page opens in any
     * viewer. A second failure is only logged.
     */
    private void CallMoreApps(){
        try {
            Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=" + StaticMembersMoreApps.DefaultPublisherId);
            Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, uri);
            gotoPlayStore.setPackage("com.android.vending");
            startActivity(gotoPlayStore);
        }
        catch (Exception e2){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + StaticMembersMoreApps.DefaultPublisherId)));
            }
            catch (Exception e3){
                Log.e("testmoreapps", "e2 " + e3.getMessage());
            }
        }
    }
    public void setLastActiveModeBeforeSearchUseRingtone(){
        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();

        if(ringtonesFragment!=null)
            ringtonesFragment.setLastActiveModeBeforeSearch();


    }

    public void UseRingtone(RingtoneItem ringtoneItem,boolean fromSearch){
        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();

        if(ringtonesFragment!=null)
            ringtonesFragment.UseRingtone(ringtoneItem,fromSearch);
    }

    /**
     * Stops background work and ads before super.onDestroy: the promo view, the categories task,
     * the interstitials, both fragments, the ad managers, the preview player, the wallpaper JSON
     * task and the video ads.
     */
    @Override
    protected void onDestroy() {
        DestroyPromoUnlockView();
        StopRingtonesGetCategoriesTask();
        interstitialHelper.onDestroy();
        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
        if(ringtonesFragment!=null)
            ringtonesFragment.ActDestroyed();

        WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();

        if(wallpapersFragment!=null)
            wallpapersFragment.ActDestroyed();
        bottomAdManager.onDestroy();
        nativeAdsManager.onDestroy();
        stopMediaPlayer();
        if(mAH!=null)
            mAH.onDestroy();

        if (getWallpapersJsonstask != null)
            getWallpapersJsonstask.StopTask();
        videoAdsHelper.onDestroy();
        super.onDestroy();
    }

    public void ScheduleNotifsForUnlockingWallpaperCategories(){
        wallaperCategoryNotifsController.SetAlarmsForCategoriesThatNeedToBeUnlocked(MainActivity.this);
    }

    /**
     * Sets up the loader callbacks, then shows the loader. InitializeFirstScreen builds the pager.
     * LoadInterstitials loads ads. ContinueButtonClicked finishes startup. LoaderClosed starts the
     * bottom ad, loads the wallpaper-list natives after 1000 ms and retries the premium prompt.
     */
    private void SetUpLoaderView(){
        loaderView=findViewById(R.id.loader_view);

        loaderView.setLoaderInterface(new LoaderView.loaderInterface() {
            @Override
            public void InitializeFirstScreen() {

                // The pager's fragments take over from here, so the categories fetch started in
                // onCreate is stopped before the adapter is created.
                StopRingtonesGetCategoriesTask();

                adapter = new ViewPagerAdapter(MainActivity.this,getSupportFragmentManager());
                viewPager.setAdapter(adapter);


                tabLayout = findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);

                TabsView tabsViewOne= new TabsView(MainActivity.this);
                tabsViewOne.SetTabLabel(getString(R.string.ringtones_tab_label));


                tabsViewOne.SetTabIcon(R.drawable.tab_icon_ringtones);

                // getTabAt(0) and getTabAt(1) rely on setupWithViewPager having created one tab
                // per adapter page; each gets a custom view with label and icon.
                tabLayout.getTabAt(0).setCustomView(tabsViewOne);


                TabsView tabsViewTwo= new TabsView(MainActivity.this);
                tabsViewTwo.SetTabLabel(getString(R.string.wallpapers_tab_label));

                tabsViewTwo.SetTabIcon(R.drawable.tab_icon_wallpapers);

                tabLayout.getTabAt(1).setCustomView(tabsViewTwo);



                viewPager.setCurrentItem(0);

                // On the very first launch, the "initial_entry_in_app" preference still defaults
                // to true, so every download is cancelled and the flag is cleared. On every
                // launch, downloads whose categories are missing from the latest JSON are
                // cancelled before the progress checker starts.
                if(AppClass.getSharedPreferences().getBoolean("initial_entry_in_app",true)){
                    customDownloadManager.CancelAllDownloads();
                    AppClass.getSharedPreferences().edit().putBoolean("initial_entry_in_app", false).apply();
                }
                customDownloadManager.CancelAllDownloadsThatAreNotFoundInLastJsonVersion(MainActivity.this);

                customDownloadManager.StartProgressChecker();

            }

            @Override
            public void LoadInterstitials() {
                interstitialHelper.LoadAllInterstititalsOnStart();
                nativeAdsManager.LoadNativeAds();
            }

            // Runs once, guarded by continueBtnClicked. A required force update stops it here and
            // leaves the loader open. Otherwise it calls the startup interstitial and picks the
            // footer's starting section from remote config. After 500 ms it closes the loader,
            // refreshes the promo view and starts the reorder service, the search list and the
            // wallpaper JSON task, the last only when online.
            @Override
            public void ContinueButtonClicked() {

                if(continueBtnClicked)
                    return;

                continueBtnClicked=true;

                if(ActivateForceUpdateDialogIfNedded())
                    return;

                interstitialHelper.CallInterstitial(MainActivity.this,"ulaz");

                if(RemoteConfigHelper.isMostPopularScreenOnStart()){
                    footerView.ActivatePopularOptionExternaly();
                }
                else {
                    footerView.ActivateExploreOptionExternaly();
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loaderView.CloseLoader(true);

                        if(promoUnlockView!=null)
                            promoUnlockView.RefreshListOfCategories();

                        if(promoUnlockView!=null)
                            promoUnlockView.RefreshRingtoneOfTheDay();

                        if(promoUnlockView!=null)
                            promoUnlockView.ResumeAutoScrool();


                        StartFlurryReorderProcessIfNeeded();

                        StartRequestForSearchList();
                        try {
                            getWallpapersJsonstask = new GetWallpapersJsonsTask(MainActivity.this);
                            if (Utils.isOnline(MainActivity.this))
                                getWallpapersJsonstask.StartwallapersTaskIfNeded();
                        }
                        catch (Exception e){

                        }



                    }
                },500);

            }

            @Override
            public void LoaderClosed() {
                bottomAdManager.InitialyLoadAds();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nativeAdsManager.LoadNativeAdsForWallpaperLists();
                    }
                },1000);


                TryToShowUnlockPremiumCategoryIfNeded();
            }
        });

        loaderView.ShowLoader();

    }

    RateHelper rateHelper;



    /**
     * The chain stops at the first handler that consumes Back: interstitial, visible loader,
     * blocked interaction, search header, bottom native, then the current page's fragment. On the
     * wallpapers page, an unconsumed Back returns to the ringtones page instead of leaving. Only
     * the ringtones page reaches super.onBackPressed.
     */
    @Override
    public void onBackPressed() {

        if(interstitialHelper.onBackPressed())
            return;

        if(loaderView.getVisibility() == View.VISIBLE)
            return;

        if(!isUserInteractionEnabled())
            return;

        if(searchHeaderView.onBackPressed())
            return;

        if( interstitialHelper.getBottomScreenNative()!=null && interstitialHelper.getBottomScreenNative().InvalidateIfNeded()){
            return;
        }

        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
        WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();

        if(active_mode_in_view_pager==ACTIVE_MODE_IN_VIEW_PAGER.WALLPAPERS_FRAGMENT){

            if(wallpapersFragment!=null){
                if(wallpapersFragment.OnBackPressed())
                    return;
            }

            if(viewPager!=null)
                viewPager.setCurrentItem(0);

        }
        else{

            if(ringtonesFragment!=null){
                if(ringtonesFragment.OnBackPressed())
                    return;
            }


            try {
                super.onBackPressed();
            }
            catch (Exception e){

            }

        }


    }

    /**
     * Each step has its own try, so a failure in the first step, for example a promo view that is
     * already null, still lets the popular list refresh in the second.
     */
    public void DestroyPromoUnlockView(){
        try {
            promoUnlockView.DestroyView();
            promoUnlockView=null;
            System.gc();
        }
        catch (Exception e){

        }

        try {
            getActiveRingtonesFragment().getPopularRingtonesView().getRingtonesCustomListAdapter().notifyDataSetChanged();
        }
        catch (Exception e){

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        interstitialHelper.onStart(this);
    }



    @Override
    protected void onStop() {
        super.onStop();
        interstitialHelper.onStop(this);
    }

    /**
     * onResume starts the in-app time ticker and onPause stops it, so only foreground time is
     * counted.
     */
    private void MeasureEffectiveTimeSpentInApp(boolean startTicker){
        if(startTicker)
            ((AppClass)getApplication()).StartTimeInappTicker();
        else
            ((AppClass)getApplication()).StopTimeInAppTicker();
    }

    /**
     * Closes any open dialog first. A premium category that is still locked then sends the user to
     * the ringtones explore view with the premium dialog. Unlocked or non-premium categories get
     * only the dialog clean-up. A null category throws inside the try and nothing more happens.
     */
    public void ForceShowPremiumCategoryWatchVideo(CategoryModel premiumCategory, boolean isTheCategoryPremiumOne){
        try {
            HideAllDialogs();

            if(premiumCategory.isCategoryPremium(MainActivity.this)){
                if(!premiumCategory.isPremiumCategoryUnlocked()){
                    LeadUserToRingtoneExploreView();
                    ShowPremiumCategoryDialog(premiumCategory,isTheCategoryPremiumOne);
                }
            }
        }
        catch (Exception e){

        }
    }

     /**
      * The preference holds a category id left by a notification. The prompt waits until the
      * loader and any interstitial are gone. The key is removed only after the prompt runs, so a
      * call made while the loader shows leaves it for a later call. The later call comes from
      * onResume, LoaderClosed or InterstitialClosed.
      */
     void TryToShowUnlockPremiumCategoryIfNeded(){
        try {
            if(AppClass.getSharedPreferences().contains("PREMIUM_CATEGORY_ID_FROM_NOTIF_PREFS_KEY")){
                if(!loaderView.isVisible() && !interstitialHelper.isInterstitialShown()){
                    int categoryID=AppClass.getSharedPreferences().getInt("PREMIUM_CATEGORY_ID_FROM_NOTIF_PREFS_KEY",-1);

                    CategoryModel unlockedCategoryModel= Utils.ReturnFinalHashMapCategories(this).get(categoryID);

                    ForceShowPremiumCategoryWatchVideo(unlockedCategoryModel,false);

                    AppClass.getSharedPreferences().edit().remove("PREMIUM_CATEGORY_ID_FROM_NOTIF_PREFS_KEY").apply();
                }
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Dismisses every fragment whose tag is in ParrentClassDialog.listOfDialogTags.
     * dismissAllowingStateLoss works even after the state has been saved. Tags with no fragment
     * are skipped.
     */
    private void HideAllDialogs(){
       for (String tag:ParrentClassDialog.listOfDialogTags){
           try {
               if(getSupportFragmentManager().findFragmentByTag(tag)!=null)
                   ((ParrentClassDialog)getSupportFragmentManager().findFragmentByTag(tag)).dismissAllowingStateLoss();
           }
           catch (Exception e){

           }

       }
    }

    /**
     * Resumes the helpers, refreshes the explore view, the current ringtone list and the wallpaper
     * categories, registers the receivers, schedules the repeating notifications and marks the
     * activity resumed. The premium prompt runs last so it sees the refreshed state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        holidayNotificationManager.OnResume();

        if(promoUnlockView!=null)
            promoUnlockView.ResumeAutoScrool();

        remoteConfigHelper.onResume();
        footerView.OnResume();
        videoAdsHelper.onResume(this);
        Utils.UnscheduleNotificationForPremiumCategory(this);
        MeasureEffectiveTimeSpentInApp(true);
        interstitialHelper.onResume(this);

        userWriteSettingsHelper.setWriteSettingsCurrentState();

        WidgetSoundPlayReceiver.StopWidgetMediaPlayer(this);

        customDownloadManager.onResume();

        nativeAdsManager.onResume();
        bottomAdManager.onResume();

        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
        if(ringtonesFragment!=null)
            ringtonesFragment.NotifyExplorerViewdataSetChanged();

        try {
            ResetAppropriateRingtonesList();
        }
        catch (Exception e){

        }

        WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();

        if(wallpapersFragment!=null)
            wallpapersFragment.RefreshListOfCategoriesExternaly();



        RegisterReceivers();

        Utils.ScheduleTwentyFourHourNotif();
        Utils.ScheduleFridayNotif(this);

        ActResumed=true;

        TryToShowUnlockPremiumCategoryIfNeded();

    }



    /**
     * Pauses the helpers and stops preview playback. It collapses the search header without
     * animation and unregisters the receivers. If the search keyboard was open,
     * blockOnKeyBoardAnim stops the next layout pass from animating the header closed again.
     */
    @Override
    protected void onPause() {
        holidayNotificationManager.OnPause();

        super.onPause();


        if(promoUnlockView!=null)
            promoUnlockView.PauseAutoScrool();

        videoAdsHelper.onPause(this);
        Utils.SchedulePremiumCategoryNotifIfNedded(this);
        MeasureEffectiveTimeSpentInApp(false);
        interstitialHelper.onPause(this);

        searchHeaderView.HideSearchHeader(false);

        customDownloadManager.onPause();

        nativeAdsManager.onPause();
        bottomAdManager.onPause();

        stopMediaPlayer();

        if(keyBoardOnSearchShown)
            blockOnKeyBoardAnim=true;


        keyBoardOnRateDialogShown=false;

        footerView.OnPause();

        UnregisterReceivers();

        ActResumed=false;
    }

    public void ResetAppropriateRingtonesList(){
        try {
            getActiveRingtonesFragment().ResetAppropriateModeList();
        }
        catch (Exception e){

        }
    }

    /**
     * Unregisters first, so a second call leaves each receiver registered once rather than twice.
     */
    private void RegisterReceivers(){

        UnregisterReceivers();

        ContextCompat.registerReceiver(this,receiver,activityIntentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this,receiverWallpaperCategoriesUnlocked,wallpaperCategoryUnlockedIntentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Catching it lets this run from both onPause and RegisterReceivers.
     */
    private void UnregisterReceivers(){
        try {
            unregisterReceiver(receiver);
        }
        catch (Exception e){

        }

        try {
            unregisterReceiver(receiverWallpaperCategoriesUnlocked);
        }
        catch (Exception e){

        }
    }



    public void LogAddToFavs(Object object){

        if (object instanceof RingtoneItem){
            RingtoneItem ringtoneItem=(RingtoneItem)object;
            int categoryID=ringtoneItem.getCategoryID();

            CategoryModel categoryModel= Utils.ReturnFinalHashMapCategories(this).get(categoryID);

            Map<String, String> mapRsm = new HashMap<String, String>();
            mapRsm.put("ringtone_name", categoryModel.getCategoryName("en")+"__"+ringtoneItem.getRingtoneName("en"));

        }
        else if(object instanceof WallpaperRecyclerModel){
            WallpaperRecyclerModel wallpaperRecyclerModel=(WallpaperRecyclerModel)object;
            int categoryID=wallpaperRecyclerModel.getCategoryID();
            WallapersCategoryModel wallapersCategoryModel= Utils.ReturnFinalHashMapWallapersCategories(this).get(categoryID);

            Map<String, String> mapWC = new HashMap<String, String>();
            mapWC.put("wallpaper_name", wallapersCategoryModel.getCategoryName("en")+"__"+wallpaperRecyclerModel.getImageName());
        }
    }



    /**
     * Skipped when the full app is bought. Watch-video blocks touches for 1000 ms and plays the
     * rewarded video only if one is ready, tagging it with the category's short English name. A
     * reward then comes back through the video callback set in onCreate.
     */
    public void ShowPremiumCategoryDialog(CategoryModel categoryModel, final boolean fromPremiumPart){

        if(Utils.IsFullAppBought(getApplicationContext()))
            return;

        premiumCategoryForUnlock=categoryModel;

        try {
            FragmentManager fm = getSupportFragmentManager();

            DialogPremiumCategory dialog = DialogPremiumCategory.newInstance(categoryModel);

            dialog.setDialogInterface(new DialogPremiumCategory.DialogInterface() {
                @Override
                public void GoToWifi() {
                    try {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                    catch (Exception e){

                    }

                }

                @Override
                public void WatchVideo() {


                    // Start a timer to set userInteraction flag
                    setUserInteractionEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setUserInteractionEnabled(true);
                        }
                    }, 1000);

                    if(videoAdsHelper.CheckVideoAds()){
                        videoAdsHelper.PlayVideoAds(Utils.ReturnEnShortenedNameForCategory(premiumCategoryForUnlock),fromPremiumPart);
                    }
                }

                @Override
                public boolean isRewardedVideoReady() {
                    return videoAdsHelper.CheckVideoAds();
                }

            });

            FragmentTransaction ft = fm.beginTransaction();
            // The dialog is added by tag, which is how HideAllDialogs and isDialogShown find it
            // later. commitAllowingStateLoss lets the add go through even after
            // onSaveInstanceState.
            ft.add(dialog, DialogPremiumCategory.PREMIUM_CATEGORY_DIALOG_TAG);
             ft.commitAllowingStateLoss();


        }
        catch (Exception e){
            Log.i("test_click","ShowPremiumCategoryDialog excpetion-> "+e.getMessage());
        }

    }

    private void ShowPremiumCategoryUnlockedDialog(){
        try {


            FragmentManager fm = getSupportFragmentManager();

            DialogPremiumCategoryUnlocked dialog = DialogPremiumCategoryUnlocked.newInstance("unused");

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, DialogPremiumCategoryUnlocked.PREMIUM_CATEGORY_DIALOG_UNLOCKED_TAG);
            ft.commitAllowingStateLoss();


        }
        catch (Exception e){

        }
    }

    public void LeadUserToRingtoneExploreView(){
        try {
            viewPager.setCurrentItem(0);
            PerformClickOnExploreBtnInFooter();
        }
        catch (Exception e){

        }
    }

    /**
     * Marks the category unlocked, then refreshes the popular or category list (chosen by remote
     * config) and the explore list. It blocks the interstitial that would follow the video and
     * starts the download through DownloadStateWrapperClicked. The unlocked dialog appears only
     * for users without the full app.
     */
    private void UnlockPremiumCategory(CategoryModel categoryModel){

        if(categoryModel==null)
            return;

        categoryModel.setPremiumCategoryUnlocked(true);

        if(RemoteConfigHelper.isMostPopularScreenVisible()){
            try {
                  getActiveRingtonesFragment().getPopularRingtonesView().NotifyAdpterDatasetChanged();
            }
           catch (Exception  e){
                Log.i("inapp_tag","UnlockPremiumCategory e"+e.getMessage());
           }
        }
        else {
            try {
                getActiveRingtonesFragment().getCategoriesRingtonesView().NotifyAdpterDatasetChanged();
            }
            catch (Exception  e){
                Log.i("inapp_tag","UnlockPremiumCategory e"+e.getMessage());
            }
        }



        try {
           getActiveRingtonesFragment().getExploreView().NotifyAdpterDatasetChanged();

            interstitialHelper.setBlockShowingInterstitialAfterVideo(true);

            DownloadStateWrapperClicked(categoryModel);

            if(!Utils.IsFullAppBought(this)){

                Utils.LogCategoryUnlockedIfNeeded(AppClass.getAppContext());

                ShowPremiumCategoryUnlockedDialog();
            }

        }
        catch (Exception e){

        }
    }




    private void ShowNoInternetDialog(){
        try {


            FragmentManager fm = getSupportFragmentManager();

            DialogNoInternet dialog=DialogNoInternet.newInstance("not_used");

            dialog.setDialogInterface(new DialogNoInternet.DialogInterface() {
                @Override
                public void GoToWifi() {
                    try {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                    catch (Exception e){

                    }
                }
            });

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, DialogNoInternet.NO_INTERNET_DIALOG_TAG);
            ft.commitAllowingStateLoss();


        }
        catch (Exception e){

        }
    }

    private void ShowDownloadFailedDialog(CategoryModel categoryModel){
        try {


            FragmentManager fm = getSupportFragmentManager();
            DialogDownloadFailed dialog=DialogDownloadFailed.newInstance(categoryModel);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, DialogDownloadFailed.DOWNLOAD_FAILED_DIALOG_TAG);
            ft.commitAllowingStateLoss();


        }
        catch (Exception e){

        }
    }

    /**
     * Waits 500 ms before adding the dialog, giving a dialog or screen being closed time to go
     * away first.
     */
    public void ShowPleaseWaitDownloadFinishDialog(final CategoryModel categoryModel){
        try {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fm = getSupportFragmentManager();

                    DialogPleaseWaitDownloadFinish dialog= DialogPleaseWaitDownloadFinish.newInstance(categoryModel);

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(dialog, DialogPleaseWaitDownloadFinish.WAIT_DOWNLOAD_DIALOG_TAG);
                    ft.commitAllowingStateLoss();

                }
            },500);

        }
        catch (Exception e){

        }
    }

    /**
     * The dialog is added after 500 ms. Its download button sends a premium category that is still
     * locked, for a user without the full app, to the premium dialog instead of downloading.
     * Otherwise a toast is shown if online, and the download starts or is cancelled through
     * DownloadStateWrapperClicked.
     */
    public void ShowPleaseDownloadDialog(final CategoryModel categoryModel, final boolean fromPremiumPart){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {


                    FragmentManager fm = getSupportFragmentManager();

                    DialogPleaseDownloadCategory dialog= DialogPleaseDownloadCategory.newInstance(categoryModel);

                    dialog.setPleaseDownloadCategoryInterface(new DialogPleaseDownloadCategory.PleaseDownloadCategoryInterface() {
                        @Override
                        public void DownloadCategoryClicked(CategoryModel categoryModel) {

                            if(categoryModel.isCategoryPremium(AppClass.getAppContext()) && !categoryModel.isPremiumCategoryUnlocked() && !Utils.IsFullAppBought(getApplicationContext())){

                                ShowPremiumCategoryDialog(categoryModel,fromPremiumPart);
                                return;
                            }

                            if(Utils.isOnline(AppClass.getAppContext()))
                                Toast.makeText(AppClass.getAppContext(),getString(R.string.category_unlocked_message),Toast.LENGTH_SHORT).show();
                            try {
                                DownloadStateWrapperClicked(categoryModel);
                            }
                            catch (Exception e){

                            }
                        }
                    });

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(dialog, DialogPleaseDownloadCategory.DOWNLOAD_DIALOG_TAG);
                    ft.commitAllowingStateLoss();


                }
                catch (Exception e){

                }
            }
        },500);

    }

    private void ShowNotEnoughStorageDialog(CategoryModel categoryModel){
        try {


            FragmentManager fm = getSupportFragmentManager();
            DialogNotEnoughStorage dialog=DialogNotEnoughStorage.newInstance(categoryModel);


            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, DialogNotEnoughStorage.NOT_ENOUGH_STORAGE_DIALOG_TAG);
            ft.commitAllowingStateLoss();


        }
        catch (Exception e){

        }
    }

    /**
     * The "finished with rate process" flag is written before the dialog is built, so it is stored
     * even if showing the dialog fails.
     */
    private void ShowDouYouLikeAppDialog(){

        AppClass.getSharedPreferences().edit().putBoolean(DialogRateApp.KEY_USER_FINISHED_WITH_RATE_PROCESS, true).apply();

        try {


            FragmentManager fm = getSupportFragmentManager();

            DialogDoYouLikeApp dialog=DialogDoYouLikeApp.newInstance("not_used");

            dialog.setDialogInterface(new DialogDoYouLikeApp.DialogInterface() {
                @Override
                public void OpenSecondRateDialog() {
                    ShowRateAppDialog();
                }
            });

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, DialogDoYouLikeApp.DO_YOU_LIKE_APP_DIALOG_TAG);
            ft.commitAllowingStateLoss();


        }
        catch (Exception e){

        }
    }

    private void ShowRateAppDialog(){
        RateApp();
    }

    public void ShowRingtoneLicenceDialog(RingtoneItem ringtoneItem){


        try {


            FragmentManager fm = getSupportFragmentManager();

            DialogRingtoneLicence dialog=DialogRingtoneLicence.newInstance(ringtoneItem);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, DialogRingtoneLicence.RINGTONE_LICENCE_DIALOG_TAG);
            ft.commitAllowingStateLoss();


        }
        catch (Exception e){

        }
    }


    public void LogCategoryDownloadStartedFlurry(String categoryName) {
    }



    /**
     * Records the JSON version of the category being downloaded, then checks connectivity and free
     * space. The free-space limit is 50 MB: with 49 MB free, the not-enough-storage dialog appears
     * and nothing is queued. The progress checker is stopped while the download is queued and
     * restarted after the returned DMID has been stored on the model.
     */
    private void StartDownload(CategoryModel categoryModel){

        categoryModel.setLastIniatedDownloadCategoryVersion(categoryModel.getCategoryVersionFromJson());

        long availableSpaceMB=Utils.GetAvailableSpaceInMBForAppLocalDir(this);

        if(Utils.isOnline(MainActivity.this)){
            if(availableSpaceMB<50){
                ShowNotEnoughStorageDialog(categoryModel);
            }
            else {
                String categoryName=categoryModel.getCategoryName("en");

                AppClass.LogEventUsingFirebase(AppClass.getAppContext(), "category_"+categoryName+"_started");
                LogCategoryDownloadStartedFlurry(categoryName);

                customDownloadManager.StopProgressChecker();

                RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
                if(ringtonesFragment!=null)
                    ringtonesFragment.DownloadProgressChanged(categoryModel.getPackageUrl(),0,CategoriesRecyclerAdapater.UPDATE_TYPE.ADAPTER_BIND);

                categoryModel.setAssignedDMID(customDownloadManager.StartDownload(categoryModel.getPackageUrl(),categoryModel.getCategoryName(currentLocale_two_letter)));

                if(ringtonesFragment!=null)
                    ringtonesFragment.DownloadProgressChanged(categoryModel.getPackageUrl(),0,CategoriesRecyclerAdapater.UPDATE_TYPE.DOWNLOAD_STARTING);

                customDownloadManager.StartProgressChecker();

                if(interstitialHelper!=null)
                    interstitialHelper.CallInterstitial(this,"category_rngt_down");
            }
        }
        else {
            ShowNoInternetDialog();
        }
    }

    /**
     * Resets the DMID to -1 after cancelling. DownloadStateWrapperClicked treats a negative DMID
     * as "no download running", so the next tap starts a new download.
     */
    private void CancelDownload(CategoryModel categoryModel){

        customDownloadManager.StopProgressChecker();

        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
        if(ringtonesFragment!=null)
            ringtonesFragment.DownloadProgressChanged(categoryModel.getPackageUrl(),-1,CategoriesRecyclerAdapater.UPDATE_TYPE.DOWNLOAD_CANCELED);

        customDownloadManager.CancelDownload(categoryModel.getAssignedDMID());
        categoryModel.setAssignedDMID(-1);
        customDownloadManager.StartProgressChecker();
    }

    /**
     * Marks the category not downloaded and clears its DMID. It deletes its local-path ringtones
     * from the database and shows DELETING on the explore row. It then removes each direct child
     * of the category folder; the folder itself stays. Widgets are updated last so they drop the
     * deleted sounds.
     */
    private void PerformCategoryDelete(CategoryModel categoryModel){
        customDownloadManager.StopProgressChecker();

        categoryModel.setDownloaded(false);
        categoryModel.setAssignedDMID(-1);

        AppClass.getRigtonesDatabase().DeleteRingtonesFromcategory(categoryModel.getCategoryID(), RingtoneItem.RINGTONE_TYPE.LOCAL_PATH_TYPE);

        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
        if(ringtonesFragment!=null)
            ringtonesFragment.DownloadProgressChangedExplorereView(categoryModel.getPackageUrl(),-1,CategoriesRecyclerAdapater.UPDATE_TYPE.DELETING );

        customDownloadManager.StartProgressChecker();

        String categoryFolderPath= Utils.ReturnCategoryLocalFolderPath(MainActivity.this,categoryModel.getPackageUrl());

        File categoryFolder=new File(categoryFolderPath);
        try {
            if (categoryFolder.isDirectory())
            {
                String[] children = categoryFolder.list();
                for (int i = 0; i < children.length; i++)
                {
                    try {
                        new File(categoryFolder, children[i]).delete();
                    }
                    catch (Exception e){

                    }
                }
            }
        }
        catch (Exception e){

        }

        Utils.UpdateMyWidgets(this);
    }

    /**
     * The confirmation dialog appears only while the "seen" preference key is absent. The key is
     * written right after the dialog is added, so every later delete goes straight to
     * PerformCategoryDelete, even if the user closed the first dialog without deleting.
     */
    public void DeleteDownloadedCategory(final CategoryModel categoryModel){

        if(AppClass.getSharedPreferences().contains(DialogDeleteCategory.KEY_DELETE_DIALOG_SEEN_BY_USER)){

            PerformCategoryDelete(categoryModel);
        }
        else {
            try {


                DialogDeleteCategory dialog=DialogDeleteCategory.newInstance(categoryModel);

                dialog.setDeleteCategoryInterface(new DialogDeleteCategory.DeleteCategoryInterface() {
                    @Override
                    public void DeleteCategoryClicked(CategoryModel categoryModel) {
                        PerformCategoryDelete(categoryModel);
                    }
                });

                FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                ft.add(dialog, DialogDeleteCategory.DELETE_DIALOG_TAG);
                ft.commitAllowingStateLoss();


            }
            catch (Exception e){

            }

            AppClass.getSharedPreferences().edit().putBoolean(DialogDeleteCategory.KEY_DELETE_DIALOG_SEEN_BY_USER, true).apply();
        }



    }



    /**
     * A category that is not downloaded starts a download when its DMID is negative and cancels
     * the running one otherwise. Downloaded categories are left as they are.
     */
    public void DownloadStateWrapperClicked(CategoryModel categoryModel){
        if(categoryModel.isDownloaded()){
            if(!categoryModel.isCategoryUnziping()){

            }
        }
        else {
            if(categoryModel.getAssignedDMID()<0){
               StartDownload(categoryModel);
            }
            else {
                CancelDownload(categoryModel);
            }
        }
    }

    /**
     * MediaPlayerClass.globalniPlayer is static and shared across instances. Releasing it and then
     * setting it to null keeps at most one preview player alive.
     */
    private static void resetMediaPlayer()
    {
        if(MediaPlayerClass.globalniPlayer!=null)
            MediaPlayerClass.globalniPlayer.release();
        MediaPlayerClass.globalniPlayer=null;
    }


    /**
     * Starts the row's progress view, then replaces any running player. Local files are played
     * through their file descriptor, so the stream can be closed right after setDataSource.
     * Resource sounds use MediaPlayer.create and start at once. Completion, an error or any
     * exception ends in stopMediaPlayer, so the state and views always go back to idle.
     */
    public void startMediaPlayer(final RingtoneItem item)
    {
        try
        {

            StartUpdatingAppropriateProgressView(item.getRingtoneID());

            resetMediaPlayer();

            if(item.getRingtone_type()== RingtoneItem.RINGTONE_TYPE.LOCAL_PATH_TYPE)
            {
                MediaPlayerClass.globalniPlayer=new MediaPlayer();
                FileInputStream fileInputStream = new FileInputStream(item.getSoundFilePath());
                MediaPlayerClass.globalniPlayer.setDataSource(fileInputStream.getFD());
                fileInputStream.close();

                MediaPlayerClass.globalniPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                MediaPlayerClass.globalniPlayer.prepare();
            }

            else
            {
                MediaPlayerClass.globalniPlayer = MediaPlayer.create(this,(item.getSoundFileRid()));
                MediaPlayerClass.globalniPlayer.start();
            }



            MediaPlayerClass.globalniPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopMediaPlayer();
                }
            });

            MediaPlayerClass.globalniPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopMediaPlayer();
                    return false;
                }
            });

            // Player state is marked active only after playback has been set up. The lists then
            // redraw the matching row as playing, keyed by ringtone ID.
            mediaPlayerState.setPlayerActive(true);
            mediaPlayerState.setActivesoundRingtone_ID(item.getRingtoneID());
            NotifyApropriateViewsThatMediaStateChanged();
        }
        catch(Exception e){
            stopMediaPlayer();
        }
    }

    private void StartUpdatingAppropriateProgressView(int ringtoneId){
        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
        if(ringtonesFragment!=null)
            ringtonesFragment.StartUpdatingAppropriateProgressView(ringtoneId);
    }



    /**
     * Releases the player, stops the progress bar, marks the state inactive and redraws the lists.
     * Any exception is ignored, so this is safe to call when nothing is playing, as onPause and
     * onDestroy do.
     */
    public void stopMediaPlayer(){
        try {
            resetMediaPlayer();
            MediaPlayerClass.StopUpdatingProgressBar();
            mediaPlayerState.setPlayerActive(false);
            NotifyApropriateViewsThatMediaStateChanged();
        }
        catch (Exception e){

        }
    }

    private void NotifyApropriateViewsThatMediaStateChanged(){
        RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
        if(ringtonesFragment!=null)
            ringtonesFragment.NotifyAppropriateViewsMSCahnged();
    }

    public void PerformClickOnExploreBtnInFooter(){
        footerView.ActivateExploreOptionExternaly();
    }

    public void PerformClickOnExploreBtnInFooterWallpapers(){
        footerViewWallpapers.ActivateExploreOptionExternaly();
    }

    public void ResetAppropriateModeList(){
        try {
            getActiveRingtonesFragment().ResetAppropriateModeList();
        }
        catch (Exception e){

        }
    }

    public void InvalidateBottomNativeIfNedded(){
        interstitialHelper.getBottomScreenNative().InvalidateIfNeded();
    }

    public void SetHeaderMode(RingtonesFragment.ACTIVE_MODE_ENUM activeMode, boolean forse){
        headerView.SetHeaderMode(activeMode,forse);
    }

    public void UnMarkAllHouseAds() {
        houseAdsManager.UnmarkAllHouseAds();
    }

    public void ActivateFooterPopularOptionExternaly(){
        footerView.ActivatePopularOptionExternaly();
    }

    public void ActivateFooterExploreOptionExternaly(){
        footerView.ActivateExploreOptionExternaly();
    }

    public void ActivateFooterPopularOptionExternalyWallpapers(){
        footerViewWallpapers.ActivatePopularOptionExternaly();
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs the focused view's
     * window token.
     */
    public void HideKeyBoard() {
        try {
            if (getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager) MainActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Detects the soft keyboard by comparing the root view height with the visible frame. For a
     * screen height of 2000 px, a visible frame of 1200 px gives a difference of 800, which is
     * more than 400, so the keyboard counts as open. If the rate dialog is up it moves to the top;
     * otherwise the keyboard is treated as the search keyboard.
     */
    private void setKeyBoardListener(){
        keyBoardOnSearchShown=false;


        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);

                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

                if (heightDiff > Utils.getScreenHeight()/5) { // more than a fifth of the screen is covered, probably a keyboard


                    if(isSecondRateDialogShown()){
                        keyBoardOnRateDialogShown=true;

                        if(getSupportFragmentManager().findFragmentByTag(DialogRateApp.RATE_DIALOG_TAG)!=null){
                            DialogRateApp dialogRateApp=(DialogRateApp)getSupportFragmentManager().findFragmentByTag(DialogRateApp.RATE_DIALOG_TAG);

                            if(dialogRateApp!=null)
                                dialogRateApp.SetTopParams();
                        }

                    }
                    else {

                        keyBoardOnSearchShown=true;
                    }



                }
                else {
                    // When the keyboard closes, the search header collapses with animation unless
                    // onPause set blockOnKeyBoardAnim. A rate dialog that was moved up returns to
                    // the center, and all three keyboard flags are reset for the next change.
                    if(keyBoardOnSearchShown && !blockOnKeyBoardAnim){
                        try {
                            searchHeaderView.HideSearchHeader(true);
                        }
                        catch (Exception e){

                        }
                    }

                    blockOnKeyBoardAnim=false;

                    keyBoardOnSearchShown=false;

                    if(keyBoardOnRateDialogShown){
                        if(getSupportFragmentManager().findFragmentByTag(DialogRateApp.RATE_DIALOG_TAG)!=null){
                            DialogRateApp dialogRateApp=(DialogRateApp)getSupportFragmentManager().findFragmentByTag(DialogRateApp.RATE_DIALOG_TAG);

                            if(dialogRateApp!=null)
                                dialogRateApp.SetCenterParams();
                        }
                    }

                    keyBoardOnRateDialogShown=false;
                }
            }
        });
    }


    /**
     * True exactly when a fragment with the rate dialog's tag is attached to the support fragment
     * manager.
     */
    public boolean isSecondRateDialogShown(){
        boolean seconRateDialogShown=false;
        if( getSupportFragmentManager().findFragmentByTag(DialogRateApp.RATE_DIALOG_TAG)!=null )
            seconRateDialogShown=true;

        return  seconRateDialogShown;
    }

    /**
     * Looks for a tagged dialog among the support manager's fragments. A plain count does not
     * work: besides the two pager fragments, the manager also holds the lifecycle fragment that
     * the remote-config task listener adds, so more than two was always read as a dialog.
     */
    boolean isDialogShown(){
        for(androidx.fragment.app.Fragment fragment:getSupportFragmentManager().getFragments()){
            if(fragment instanceof ParrentClassDialog)
                return true;
        }
        return false;
     }

    /**
     * Requires write-settings access first, then storage permission. If either is missing, the
     * request is made and the method returns, and the user must tap again. Below Android 10, the
     * sound is copied into a public folder and the default ringtone is set in the media scan
     * callback. From Android 10 on, it goes through MediaStore. Success shows a toast, then a rate
     * prompt or an ad.
     */
    public void SetAsRingtone(final RingtoneItem item) {

        whatWasClickedLast=sRingtoneClikedLast;

        if(!userWriteSettingsHelper.doesAppHasWritePermissions()){
            userWriteSettingsHelper.ShowExplenationDialogForRequest(whatWasClickedLast);
            return;
        }

        if(!userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST))
        {
            userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST,whatWasClickedLast);
            return;
        }

        try
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Part for Android pre 29 version

                File rtFile = GetRingtoneFileByDirType(item, DIR_TYPE_RINGTONE);

                // The default ringtone changes only once the scan returns a URI. That happens
                // asynchronously, after the toast below has already been shown. A null URI leaves
                // the setting unchanged.
                MediaScannerConnection.scanFile(
                        AppClass.getAppContext(),
                        new String[]{
                                rtFile.getAbsolutePath()
                        },
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted (String path, Uri uri){
                                if (uri != null) {

                                    try {
                                        RingtoneManager.setActualDefaultRingtoneUri(AppClass.getAppContext(), RingtoneManager.TYPE_RINGTONE, uri);
                                    } catch (Exception e) {
                                                Log.e("tag_sat_as", "Error message from scan---> " + e.getMessage());
                                            }
                                        }
                                    }
                                }
                        );
            } else {

                // Part for Android 10 version

                InputStream myInput;

                if(item.getRingtone_type()== RingtoneItem.RINGTONE_TYPE.RESOURCE_TYPE)
                {
                    myInput = getResources().openRawResource(item.getSoundFileRid());
                }
                else
                {
                    myInput = new FileInputStream(item.getSoundFilePath());
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.getRingtoneName("") + ".mp3");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                // Marking the file as pending means that other clients won't see it yet.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                ContentResolver resolver = getContentResolver();
                // Inserts the row with IS_PENDING set to 1 into the primary external audio
                // collection. The returned URI is the target for the copy; a null URI skips the
                // copy and the default-ringtone change.
                Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

                // Then, write to the pending file you created before.
                if(uri != null) {
                    ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w");
                    OutputStream myOutput = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);

                    byte[] ringtone = new byte[myInput.available()];

                    int length;
                    // Copies in chunks until read returns -1. The output stream wraps the
                    // MediaStore file descriptor, so closing it also closes the descriptor.
                    while ((length = myInput.read(ringtone)) != -1) {
                        myOutput.write(ringtone, 0, length);
                    }

                    myOutput.flush();

                    myOutput.close();
                    myInput.close();

                    // Now that we're finished, release the "pending" status, and allow other apps
                    // to see the ringtone in the MediaStore and play it.
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);

                    // Set it as the default ringtone

                    RingtoneManager.setActualDefaultRingtoneUri(
                            this,
                            RingtoneManager.TYPE_RINGTONE,
                            uri);
                }
            }

            final Toast toast= Toast.makeText(getApplicationContext(), item.getRingtoneName(currentLocale_two_letter)
                    +" "+ getApplicationContext().getResources().getString(R.string.set_as_ringtone),Toast.LENGTH_SHORT);
            toast.show();
            AppClass.LogNumberOfSoundSet(AppClass.getAppContext(), AppClass.FIREBASE_LOG_EVENT_SET_TYPE.RINGTONE_SET_EVENT);

            // If the rate prompt fires, the used-sound event is logged and no ad is shown this
            // time.
            if(rateHelper.RateConditionsFulfilledAndRateFired()){
                LogEventForUsedSound(item);
                return;
            }

            // ReturnNextTypeOfAdForSetAs picks the bottom native ad or the standard interstitial.
            // For the interstitial, touches are blocked for 500 ms, then the toast is cancelled
            // and the "set_as_rngt" placement is called.
            if(ReturnNextTypeOfAdForSetAs()==Utils.INTERSTIAL_TYPE.NATIVE_BOTTOM_SINGLE_PAGE)
                ActivateNativeBottomAd();
            else
            {
                // Start a timer to set userInteraction flag

                setUserInteractionEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                        setUserInteractionEnabled(true);
                        if(interstitialHelper!=null)
                            interstitialHelper.CallInterstitial(MainActivity.this,"set_as_rngt");

                    }
                },500);
            }



            LogEventForUsedSound(item);

        }
        catch (Exception e )
        {
            Log.e("tag_sat_as", e.getMessage());
        }

    }

    /**
     * Builds <external>/<package><dir type>, creates the folders and copies the raw resource or
     * the local file into "<English name>.mp3". A later copy with the same name overwrites the
     * earlier one. Any exception returns null.
     */
    private File GetRingtoneFileByDirType(final RingtoneItem item, String iDirType)
    {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + AppClass.getAppContext().getPackageName() + iDirType);

            dir.mkdirs();



            File outFile = new File(dir, item.getRingtoneName("en") + ".mp3");

            InputStream myInput;

            if(item.getRingtone_type()== RingtoneItem.RINGTONE_TYPE.RESOURCE_TYPE)
            {
                myInput =getResources().openRawResource(item.getSoundFileRid());
            }
            else
            {
                myInput = new FileInputStream(item.getSoundFilePath());
            }

            OutputStream myOutput = new FileOutputStream(outFile);

            Utils.copyFile(myInput, myOutput);

            myInput.close();

            myOutput.flush();
            myOutput.close();

            return outFile;
        } catch (Exception e) {
            return null;
        }

    }



    /**
     * Keeps the item for onActivityResult, then needs contacts permission and then storage
     * permission before opening the contact picker. Unlike the other set-as methods, it does not
     * check write-settings access.
     */
    public void SetAsContactRingtone(RingtoneItem item) {

        ringtoneItemUsedForSetAsContact=item;

        try {

            whatWasClickedLast=sContactRingtoneClikedLast;

            if(!userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST))
            {
                userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST,whatWasClickedLast);
                return;
            }

            if(!userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST))
            {
                userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST,whatWasClickedLast);
                return;
            }

            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), RINGTONE_CONTACT);
        }
        catch (Exception e){
            Log.e("tag_sat_as", "contact ringtone error-> "+e.getMessage());
        }

    }

    /**
     * Same flow as SetAsRingtone, but for the notification sound: the SMSNOTIF folder,
     * IS_NOTIFICATION and TYPE_NOTIFICATION. When the rate prompt fires it returns without logging
     * the used-sound event.
     */
    public void SetAsNotif(RingtoneItem item){

        whatWasClickedLast=sSmsNotificationClikedLast;

        if(!userWriteSettingsHelper.doesAppHasWritePermissions()){
            userWriteSettingsHelper.ShowExplenationDialogForRequest(whatWasClickedLast);
            return;
        }

        if(!userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST))
        {
            userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST,whatWasClickedLast);
            return;
        }

        try
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Part for Android pre 29 version

                File rtFile = GetRingtoneFileByDirType(item, DIR_TYPE_SMS_NOTIF);

                MediaScannerConnection.scanFile(
                        AppClass.getAppContext(),
                        new String[]{
                                rtFile.getAbsolutePath()
                        },
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted (String path, Uri uri){
                                if (uri != null) {

                                    try {
                                        RingtoneManager.setActualDefaultRingtoneUri(AppClass.getAppContext(), RingtoneManager.TYPE_NOTIFICATION, uri);
                                    } catch (Exception e) {
                                        Log.e("tag_sat_as", "Error message from scan---> " + e.getMessage());
                                    }
                                }
                            }
                        }
                );
            } else {

                // Part for Android 10 version

                InputStream myInput;

                if(item.getRingtone_type()== RingtoneItem.RINGTONE_TYPE.RESOURCE_TYPE)
                {
                    myInput = getResources().openRawResource(item.getSoundFileRid());
                }
                else
                {
                    myInput = new FileInputStream(item.getSoundFilePath());
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.getRingtoneName("en") + ".mp3");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");

                // Marking the file as pending means that other clients won't see it yet.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                // Flags the MediaStore row as a notification sound, so the system's notification
                // sound picker lists it.
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);

                ContentResolver resolver = getContentResolver();
                Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

                // Then, write to the pending file you created before.
                if(uri != null) {
                    ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w");
                    OutputStream myOutput = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);

                    byte[] notification = new byte[myInput.available()];

                    int length;
                    while ((length = myInput.read(notification)) != -1) {
                        myOutput.write(notification, 0, length);
                    }

                    myOutput.flush();

                    myOutput.close();
                    myInput.close();

                    // Now that we're finished, release the "pending" status, and allow other apps
                    // to see the ringtone in the MediaStore and play it.
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);

                    // Set it as the default notification sound

                    RingtoneManager.setActualDefaultRingtoneUri(
                            this,
                            RingtoneManager.TYPE_NOTIFICATION,
                            uri);
                }
            }
            final Toast toast=Toast.makeText(getApplicationContext(), item.getRingtoneName(currentLocale_two_letter) +" "+
                    getApplicationContext().getResources().getString(R.string.set_as_notification),
                    Toast.LENGTH_LONG);
            toast.show();
            AppClass.LogNumberOfSoundSet(AppClass.getAppContext(), AppClass.FIREBASE_LOG_EVENT_SET_TYPE.NOTIF_RINGTONE_SET_EVENT);

            if(rateHelper.RateConditionsFulfilledAndRateFired())
                return;

            if(ReturnNextTypeOfAdForSetAs()==Utils.INTERSTIAL_TYPE.NATIVE_BOTTOM_SINGLE_PAGE)
                ActivateNativeBottomAd();
            else
            {
                // Start a timer to set userInteraction flag

                setUserInteractionEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        toast.cancel();
                        setUserInteractionEnabled(true);
                        if(interstitialHelper!=null)
                            interstitialHelper.CallInterstitial(MainActivity.this,"set_as_rngt");

                    }
                },500);
            }
        }
        catch (Exception e )
        {
            Log.e("tag_sat_as", e.getMessage());
        }
    }

    /**
     * Same gates as SetAsRingtone. Below Android 10 there is no media scan: the copied file's path
     * and flags are inserted directly as a MediaStore row, and the default alarm is set right away
     * from the returned URI. From Android 10 on, the pending-insert flow is used with IS_ALARM.
     */
    public void SetAsAlarm(RingtoneItem item){


        whatWasClickedLast=sAlarmToneClikedLast;

        if(!userWriteSettingsHelper.doesAppHasWritePermissions()){
            userWriteSettingsHelper.ShowExplenationDialogForRequest(whatWasClickedLast);
            return;
        }

        if(!userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST))
        {
            userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST,whatWasClickedLast);
            return;
        }

        try
        {

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
                // Part for Android pre 29 version

                File rtFile = GetRingtoneFileByDirType(item, DIR_TYPE_ALARM);

                // The row is marked as an alarm only, with the ringtone, notification and music
                // flags false, so it appears only in alarm pickers.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, rtFile.getAbsolutePath());

                values.put(MediaStore.MediaColumns.TITLE, item.getRingtoneName("en"));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.ARTIST, "");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                Uri uri = MediaStore.Audio.Media.getContentUriForPath(rtFile.getAbsolutePath());

                // Insert it into the database
                ContentResolver rContentResolver = getContentResolver();
                Uri newUri = rContentResolver.insert(uri, values);

                RingtoneManager.setActualDefaultRingtoneUri(
                        this,
                        RingtoneManager.TYPE_ALARM,
                        newUri);
            }
            else
            {

                // Part for Android 10 version

                InputStream myInput;

                if(item.getRingtone_type()== RingtoneItem.RINGTONE_TYPE.RESOURCE_TYPE)
                {
                    myInput = getResources().openRawResource(item.getSoundFileRid());
                }
                else
                {
                    myInput = new FileInputStream(item.getSoundFilePath());
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.getRingtoneName("en") + ".mp3");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");

                // Marking the file as pending means that other clients won't see it yet.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                values.put(MediaStore.Audio.Media.IS_ALARM, 1);

                ContentResolver resolver = getContentResolver();
                Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

                // Then, write to the pending file you created before.
                if(uri != null) {
                    ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w");
                    OutputStream myOutput = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);

                    byte[] alarm = new byte[myInput.available()];

                    int length;
                    while ((length = myInput.read(alarm)) != -1) {
                        myOutput.write(alarm, 0, length);
                    }

                    myOutput.flush();

                    myOutput.close();
                    myInput.close();

                    // Now that we're finished, release the "pending" status, and allow other apps
                    // to see the ringtone in the MediaStore and play it.
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);

                    // Set it as the default alarm sound

                    RingtoneManager.setActualDefaultRingtoneUri(
                            this,
                            RingtoneManager.TYPE_ALARM,
                            uri);
                }
            }

            final Toast toast=Toast.makeText(getApplicationContext(), item.getRingtoneName(currentLocale_two_letter)
                    +" "+ getApplicationContext().getResources().getString(R.string.set_as_alarm)
                    ,Toast.LENGTH_SHORT);
            toast.show();
            AppClass.LogNumberOfSoundSet(AppClass.getAppContext(), AppClass.FIREBASE_LOG_EVENT_SET_TYPE.ALARM_RINGTONE_SET_EVENT);

            if(rateHelper.RateConditionsFulfilledAndRateFired())
                return;

            if(ReturnNextTypeOfAdForSetAs()== Utils.INTERSTIAL_TYPE.NATIVE_BOTTOM_SINGLE_PAGE)
                ActivateNativeBottomAd();
            else
            {
                // Start a timer to set userInteraction flag

                setUserInteractionEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setUserInteractionEnabled(true);
                        toast.cancel();
                        if(interstitialHelper!=null)
                            interstitialHelper.CallInterstitial(MainActivity.this,"set_as_rngt");

                    }
                },500);
            }

        }
        catch (Exception e )
        {
            Log.e("tag_sat_as", e.getMessage());
        }
    }

    public void ShowWidgetDialog(){

        try {


            FragmentManager fm = getSupportFragmentManager();

            DialogUseWidget dialog=DialogUseWidget.newInstance("Some title");

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, DialogUseWidget.WIDGET_DIALOG_TAG);
            ft.commitAllowingStateLoss();


        }
        catch (Exception e){

        }
    }

    /**
     * Every result raises blockNextOnResumeRateDialogOnactvityResult. Only a successful contact
     * pick is handled. The contact ID is the last path segment of the picked URI, and the sound
     * comes from ringtoneItemUsedForSetAsContact.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        blockNextOnResumeRateDialogOnactvityResult=true;

        if(requestCode == RINGTONE_CONTACT && resultCode == RESULT_OK) {
            final Uri contactData = data.getData();
            final String contactId = contactData.getLastPathSegment();
                try {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                        // Part for Android pre 29 version

                        File rtFile = GetRingtoneFileByDirType(ringtoneItemUsedForSetAsContact, DIR_TYPE_CONTACT_RINGTONE);

                        // Below Android 10, the contact is updated in the scan callback:
                        // CUSTOM_RINGTONE is set to the scanned URI on the contact's row. The
                        // toast is posted with runOnUiThread because the callback is not
                        // guaranteed to run on the main thread.
                        MediaScannerConnection.scanFile(
                                AppClass.getAppContext(),
                                new String[]{
                                        rtFile.getAbsolutePath()
                                },
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (uri != null) {
                                            try {
                                                String[] projection = new String[]{
                                                        ContactsContract.Contacts._ID,
                                                        ContactsContract.Contacts.DISPLAY_NAME,
                                                        ContactsContract.Contacts.HAS_PHONE_NUMBER

                                                };

                                                Cursor cursor =
                                                        getContentResolver().query(
                                                                contactData, projection, null, null, null);

                                                // A picked contact that returns no row is skipped
                                                // silently.
                                                if(cursor.moveToFirst()) {

                                                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                                                    String conId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                                                    Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, conId);

                                                    ContentValues contactValues = new ContentValues();
                                                    contactValues.put(
                                                            ContactsContract.Data.RAW_CONTACT_ID,
                                                            contactId);
                                                    contactValues.put(
                                                            ContactsContract.Contacts.CUSTOM_RINGTONE,
                                                            uri.toString());

                                                    getContentResolver().update(contactUri, contactValues, null, null);

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(getApplicationContext(), ringtoneItemUsedForSetAsContact.getRingtoneName(currentLocale_two_letter)
                                                                    + " " + getApplicationContext().getResources().getString(R.string.set_as_contact_ringtone) +" "+
                                                                    getApplicationContext().getResources().getString(R.string.for_contact)+" "
                                                                    + name, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                                cursor.close();
                                            } catch (Exception e) {
                                                Log.e("tag_sat_as", "Error message from scan---> " + e.getMessage());
                                            }
                                        }
                                    }
                                }
                        );
                    } else {

                        // Part for Android 10 version

                        InputStream myInput;

                        if(ringtoneItemUsedForSetAsContact.getRingtone_type()== RingtoneItem.RINGTONE_TYPE.RESOURCE_TYPE)
                        {
                            myInput = getResources().openRawResource(ringtoneItemUsedForSetAsContact.getSoundFileRid());
                        }
                        else
                        {
                            myInput = new FileInputStream(ringtoneItemUsedForSetAsContact.getSoundFilePath());
                        }

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneItemUsedForSetAsContact.getRingtoneName("en"));
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                        final String[] projection = new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER

                        };

                        // Marking the file as pending means that other clients won't see it yet.
                        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                        ContentResolver resolver = getContentResolver();
                        // From Android 10 on, the sound is written through the same pending
                        // MediaStore insert used by the other set-as methods. The picked contact's
                        // CUSTOM_RINGTONE is then set to the new URI.
                        Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

                        // Then, write to the pending file you created before.
                        if (uri != null) {
                            ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w");
                            OutputStream myOutput = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);

                            byte[] contact = new byte[myInput.available()];

                            int length;
                            while ((length = myInput.read(contact)) != -1) {
                                myOutput.write(contact, 0, length);
                            }

                            myOutput.flush();

                            myOutput.close();
                            myInput.close();

                            // Now that we're finished, release the "pending" status, and allow other apps
                            // to see the ringtone in the MediaStore and play it.
                            values.clear();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            resolver.update(uri, values, null, null);

                            Cursor cursor =
                                    getContentResolver().query(
                                            contactData, projection, null, null, null);

                            if(cursor.moveToFirst()) {

                                final String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                                String conId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, conId);

                                ContentValues contactValues = new ContentValues();
                                contactValues.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
                                contactValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());

                                getContentResolver().update(contactUri, contactValues, null, null);

                                Log.i("contact_test","itemUri "+uri.toString());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), ringtoneItemUsedForSetAsContact.getRingtoneName(currentLocale_two_letter)
                                                + " " + getApplicationContext().getResources().getString(R.string.set_as_contact_ringtone) + " "+
                                                getApplicationContext().getResources().getString(R.string.for_contact)+" "
                                                + name, Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }
                            cursor.close();
                        }
                    }

                    // Logged whenever no exception occurred, even when the cursor had no row and
                    // the contact was left unchanged. The rate-or-ad step that follows matches the
                    // other set-as methods.
                    AppClass.LogNumberOfSoundSet(AppClass.getAppContext(), AppClass.FIREBASE_LOG_EVENT_SET_TYPE.CONTACT_RINGTONE_SET_EVENT);


                    if(rateHelper.RateConditionsFulfilledAndRateFired())
                        return;

                    if(ReturnNextTypeOfAdForSetAs()==Utils.INTERSTIAL_TYPE.NATIVE_BOTTOM_SINGLE_PAGE)
                        ActivateNativeBottomAd();
                    else
                    {
                        // Start a timer to set userInteraction flag

                        setUserInteractionEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setUserInteractionEnabled(true);

                                if(interstitialHelper!=null)
                                    interstitialHelper.CallInterstitial(MainActivity.this,"set_as_rngt");

                            }
                        },500);
                    }
                }
                catch (Exception e ) {
                    Log.e("tag_sat_as", "error setting contact ringtone---> "+e.toString());
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the two known request codes back to the permission helper so it can re-check the
     * grant. Other codes are ignored, and super is not called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        blockNextOnResumeRateDialogOnactvityResult=true;
        switch (requestCode){
            case UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST:
                userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode);
                break;
            case UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST:
                userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode);
                break;
        }
    }


    private void LogEventForUsedSound(RingtoneItem itemRingtone)
    {
        Map<String, String> mapRePo = new HashMap<String, String>();
        mapRePo.put("ringtone_set",Integer.toString(itemRingtone.getRingtoneID()));


        Map<String, String> mapRPUS = new HashMap<String, String>();
        String currentRingtoneUsedName=itemRingtone.getRingtoneName("en");

        CategoryModel categoryModel= Utils.ReturnFinalHashMapCategories(AppClass.getAppContext()).get(itemRingtone.getCategoryID());

        mapRPUS.put("ringtone_name",categoryModel.getCategoryName("en")+"_"+currentRingtoneUsedName);

    }



    private void LogEventForUsedWallpaper(WallpaperRecyclerModel  wallpaperRecyclerModel, UseImageInvokeType  useImageInvokeType){
        try {
            Map<String, Object> mapRePo = new HashMap<String, Object>();
            mapRePo.put("wallpaper_id",wallpaperRecyclerModel.getWallpaper_ID());

            Map<String, String> mapRPUS = new HashMap<String, String>();
            String currentWallpaperSetName= Utils.ReturnLocalizedWallaperCategoryName(wallpaperRecyclerModel.getCategoryID(),MainActivity.this)+"__"+wallpaperRecyclerModel.getImageName();

            String useType="used";

            if(useImageInvokeType==UseImageInvokeType.Save){
                useType="save";
            }
            else if(useImageInvokeType==UseImageInvokeType.Share){
                useType="share";
            }
            else if(useImageInvokeType==UseImageInvokeType.SetAsWallPaper){
                useType="set_as";
            }

            mapRPUS.put(useType,currentWallpaperSetName);
            mapRPUS.put("total_use",currentWallpaperSetName);

        }
        catch (Exception e){

        }
    }


    /**
     * Holds a device model and a rate text in two public fields; it has no behavior.
     */
    public static class FirebasLogObject{
        public String userDeviceModel,userRateText;

        public FirebasLogObject(String userDeviceModel, String userRateText) {
            this.userDeviceModel = userDeviceModel;
            this.userRateText = userRateText;
        }
    }


    /**
     * Returns early if the bottom native is already showing or the full app is bought. A native
     * that is not loaded is closed instead. Otherwise touches are blocked, and the native moves
     * from any old parent to the bottom of the current page's ad container and slides up. The
     * page's scroll margin becomes the ad's height so the list stays visible above it. Every early
     * return turns touches back on.
     */
    private void ActivateNativeBottomAd()
    {

        if(interstitialHelper.getBottomScreenNative().isVisible())
            return;

        if(Utils.IsFullAppBought(getApplicationContext()))
            return;

        if(interstitialHelper.getBottomScreenNative().isNativeAdLoaded()){
            try{

                setUserInteractionEnabled(false);


                RingtonesFragment ringtonesFragment=getActiveRingtonesFragment();
                WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();

                ViewGroup parrentView=null;

                if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT){
                    if(ringtonesFragment==null){
                        setUserInteractionEnabled(true);
                        return;
                    }
                    parrentView=ringtonesFragment.GetParrentViewForNativeAd();
                }
                else if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.WALLPAPERS_FRAGMENT){
                    if(wallpapersFragment==null){
                        setUserInteractionEnabled(true);
                        return;
                    }
                    parrentView=wallpapersFragment.GetParrentViewForNativeAd();
                }
                else {
                    setUserInteractionEnabled(true);
                    return;
                }


                final BottomScreenNative bottomScreenNative=interstitialHelper.getBottomScreenNative();


                // A view can have only one parent, so the shared native is detached from wherever
                // it was shown before. If it has no parent, the exception is ignored.
                try {
                    ((ViewGroup)bottomScreenNative.getParent()).removeView(bottomScreenNative);
                }
                catch (Exception e){

                }

                if(parrentView==null){
                    setUserInteractionEnabled(true);
                    return;
                }


                RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomScreenNative.setLayoutParams(lp);

                parrentView.addView(bottomScreenNative);
                parrentView.bringToFront();

                // Moves from 1.0 to 0.0 of the view's own height on Y, so the ad starts fully
                // below its final place and slides up over 300 ms.
                TranslateAnimation slideUp = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

                slideUp.setDuration(300);

                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            int nativeHeight=bottomScreenNative.getHeight();

                            if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.RINGTONES_FRAGMENT){
                                ringtonesFragment.SetScrollViewMargin(nativeHeight);
                            }
                            else if(active_mode_in_view_pager== ACTIVE_MODE_IN_VIEW_PAGER.WALLPAPERS_FRAGMENT){
                                wallpapersFragment.SetScrollViewMargin(nativeHeight);
                            }
                        }
                        catch (Exception e){

                        }

                        setUserInteractionEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });



                bottomScreenNative.clearAnimation();
                bottomScreenNative.setAnimation(slideUp);
                bottomScreenNative.setVisibility(View.VISIBLE);
                slideUp.start();
                interstitialHelper.getBottomScreenNative().LogBottomNativeShown();
            }
            catch (Exception e){
                setUserInteractionEnabled(true);
            }


        }
        else
            interstitialHelper.getBottomScreenNative().CloseInterstititial();
    }



    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
     * setStatusBarColor take effect. The color itself is applied only on Lollipop and later.
     */
    private void setStatusBarColor(int color){
        try {

            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
        }
        catch (Exception e){

        }

    }

    private void setTabsBarColor(int color){
        try {
            tabLayout.setBackgroundColor(color);
        }
        catch (Exception e){

        }

    }

    private void setSettingsbackgroundColor(int color){
        try {
            settingsView.SetBrandingBackgroundColor(color);
        }
        catch (Exception e){

        }
    }

    private void setSearchBackgroundColor(int color){
        try {
            searchHeaderView.SetBackgroundColor(color);
        }
        catch (Exception e){

        }
    }


    /**
     * A bottom native that InvalidateIfNeded reports as handled leads to the standard
     * interstitial. Otherwise remote config sets the preference order, and the other ad type is
     * used if the preferred one is not loaded. For example, with interstitial-first set and no
     * set-as interstitial loaded, the result is NATIVE_BOTTOM_SINGLE_PAGE.
     */
    private Utils.INTERSTIAL_TYPE ReturnNextTypeOfAdForSetAs(){
        if(interstitialHelper.getBottomScreenNative().InvalidateIfNeded())
            return Utils.INTERSTIAL_TYPE.STANDARD_INTERSTITIAL;

        if(RemoteConfigHelper.isInterstitialFirstOnSatAs()){
            if(interstitialHelper.IsStandardInterstitialSatAsLoaded())
                return Utils.INTERSTIAL_TYPE.STANDARD_INTERSTITIAL;
            else
                return Utils.INTERSTIAL_TYPE.NATIVE_BOTTOM_SINGLE_PAGE;
        }
        else {
            if(interstitialHelper.getBottomScreenNative().isNativeAdLoaded())
                return Utils.INTERSTIAL_TYPE.NATIVE_BOTTOM_SINGLE_PAGE;
            else
                return Utils.INTERSTIAL_TYPE.STANDARD_INTERSTITIAL;
        }

    }



    public void SetHeaderModeWallpapers(WallpapersFragment.ACTIVE_MODE_WALLPAERS_ENUM activeMode, boolean forse){
        headerViewWallpapers.SetHeaderMode(activeMode,forse);
    }
    public void setLastActiveModeBeforeSearchUseWallpaper(){
        WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();

        if(wallpapersFragment!=null)
            wallpapersFragment.setLastActiveModeBeforeSearch();

    }

    public void UseWallpaper(final WallpaperRecyclerModel wallpaperRecyclerModel,boolean fromSearch){

        WallpapersFragment wallpapersFragment=getActiveWallpapersFragment();

        if(wallpapersFragment!=null)
            wallpapersFragment.UseWallpaper(wallpaperRecyclerModel,fromSearch);

    }

    ProgressDialog progress_dialog;


    /**
     * A spinner that cannot be cancelled by Back or by touching outside. It is shown during
     * wallpaper use and dismissed by SaveImageToGallery, UseImage or the failure paths of the
     * bitmap load.
     */
    private void InitializeProgressDialog(){
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress_dialog.setMessage(getString(R.string.please_wait));
        progress_dialog.setIndeterminate(true);
        progress_dialog.setCanceledOnTouchOutside(false);
        progress_dialog.setCancelable(false);
    }

    /**
     * Records the request and logs it. With the full app it continues straight away; otherwise the
     * "set_as_wllp" interstitial runs first, and its ImageUseInterstitialFinished callback
     * continues.
     */
    public void SetAsWallpaperClicked(final WallpaperRecyclerModel wallpaperRecyclerModel){

        lastUseImageInvokeType=UseImageInvokeType.SetAsWallPaper;
        lastWallpaperModelInvoked=wallpaperRecyclerModel;

        LogEventForUsedWallpaper(lastWallpaperModelInvoked,UseImageInvokeType.SetAsWallPaper);

        if(Utils.IsFullAppBought(getApplicationContext())){
            ContinueToImageUseAfterInterstitial();
        }
        else {
            interstitialHelper.CallInterstitial(this,"set_as_wllp");
        }

    }

    /**
     * Needs storage permission before anything else: without it, the permission is requested and
     * the method returns, and the user must tap again. The full app skips the "save_wllp"
     * interstitial.
     */
    public void SaveWallpaperClicked(final WallpaperRecyclerModel wallpaperRecyclerModel){

        lastUseImageInvokeType=UseImageInvokeType.Save;
        lastWallpaperModelInvoked=wallpaperRecyclerModel;

        LogEventForUsedWallpaper(lastWallpaperModelInvoked,UseImageInvokeType.Save);

        whatWasClickedLast=sSaveWallaperClikedLast;

        if(!userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST))
        {
            userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST,whatWasClickedLast);
            return;
        }

        if(Utils.IsFullAppBought(getApplicationContext())){
            ContinueToImageUseAfterInterstitial();
        }
        else {
            interstitialHelper.CallInterstitial(this,"save_wllp");
        }

    }

    /**
     * Unlike set-as and save, sharing always goes through the "share_wllp" interstitial and never
     * checks for the full app.
     */
    public void ShareWallpaperClicked(final WallpaperRecyclerModel wallpaperRecyclerModel){


        lastUseImageInvokeType=UseImageInvokeType.Share;
        lastWallpaperModelInvoked=wallpaperRecyclerModel;

        LogEventForUsedWallpaper(lastWallpaperModelInvoked,UseImageInvokeType.Share);

        interstitialHelper.CallInterstitial(this,"share_wllp");
    }

    /**
     * Shows the spinner and blocks touches for 500 ms, then loads the high-resolution image of
     * lastWallpaperModelInvoked through Picasso.
     */
    public void ContinueToImageUseAfterInterstitial(){
        try{

            progress_dialog.show();
            setUserInteractionEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUserInteractionEnabled(true);
                    CasheImageWithPicassa(lastWallpaperModelInvoked.getImageHighResolutionLink());
                }
            },500);
        }
        catch (Exception e){

        }
    }

    public void AuthorClicked(final WallpaperRecyclerModel wallpaperRecyclerModel){
        GoToLink(wallpaperRecyclerModel.getImageAuthorLink());
    }

    public void LicenceClicked(final WallpaperRecyclerModel wallpaperRecyclerModel){


        GoToLink(wallpaperRecyclerModel.getImageLicenceLink());

    }

    private void GoToLink(String link){
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        catch (Exception e){

        }
    }



    /**
     * Kept in a field because Picasso holds targets only weakly. A target stored only in a local
     * variable could be collected before its callback runs.
     */
    Target finalTarget=null;

    /**
     * When the image is in the cache, CreateBitmapFromCashe fetches it again in the background,
     * and the target request is cancelled. A bitmap recycled by an earlier save or share has its
     * URL cleared from Picasso's cache, so a recycled bitmap is not returned.
     */
    private void CasheImageWithPicassa(final String finalUrl){

        finalTarget=new Target() {
            @Override
            public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {

                CreateBitmapFromCashe(finalUrl);

                try {
                    AppClass.getPicassoInstance().cancelRequest(finalTarget);
                }
                catch (Exception e)
                {

                }

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Toast.makeText(MainActivity.this, getString(R.string.problem_getting_data), Toast.LENGTH_SHORT).show();
                progress_dialog.dismiss();

                try {
                    AppClass.getPicassoInstance().cancelRequest(finalTarget);
                }
                catch (Exception o)
                {

                }

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        if(bitmap!=null)
            if(bitmap.isRecycled())
                AppClass.getPicassoInstance().invalidate(finalUrl);

        AppClass.getPicassoInstance().load(finalUrl).into(finalTarget);
    }

    Bitmap bitmap;
    boolean succsess=false;
    /**
     * Picasso's get() is synchronous and may not run on the main thread, so it runs in an
     * AsyncTask. The result is passed through the bitmap and succsess fields. On success the
     * bitmap goes to UseImage for share or set-as, or to SaveImageToGallery for save; on failure a
     * toast is shown and the spinner closes.
     */
    public void CreateBitmapFromCashe(final String finalUri){
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    bitmap=AppClass.getPicassoInstance().load(finalUri).get();
                    succsess=true;
                }
                catch(Exception e)
                {
                    succsess=false;
                }

                return true;
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                if(succsess){//success

                    if(lastUseImageInvokeType==UseImageInvokeType.Share
                            ||
                            lastUseImageInvokeType==UseImageInvokeType.SetAsWallPaper){
                        UseImage();
                    }
                    else if(lastUseImageInvokeType==UseImageInvokeType.Save) {
                        SaveImageToGallery();
                    }

                }
                else{
                    Toast.makeText(MainActivity.this, getString(R.string.problem_getting_data), Toast.LENGTH_SHORT).show();
                    progress_dialog.dismiss();
                }

            }
        }.execute("nesto");
    }



    /**
     * Writes the bitmap as a JPEG at quality 100 into DCIM/Wallpapers, named by the
     * "yyyy_MM_dd_HH_mm_ss" timestamp, and recycles it. It then adds a MediaStore row and a scan
     * broadcast so galleries list the file. The toast is cut to 1 s, and the spinner closes on
     * success or failure.
     */
    private void SaveImageToGallery(){
        try {

            String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            String imageFileName = timeStamp + ".jpg";

            File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File storageWallpaperDirectory = new File(storageDirectory, "Wallpapers");
            if (!storageWallpaperDirectory.exists()){
                storageWallpaperDirectory.mkdirs();
            }

            File imageFile = new File(storageWallpaperDirectory.getAbsolutePath() + File.separator + imageFileName);





            OutputStream fOutputStream = null;
            fOutputStream = new FileOutputStream(imageFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            fOutputStream.close();



            bitmap.recycle();
            System.gc();

            String imagePath =  imageFile.getAbsolutePath();

            ContentValues valuesImages = new ContentValues();
            valuesImages.put(MediaStore.Images.Media.TITLE, "Wallpapers");
            valuesImages.put(MediaStore.Images.Media.DESCRIPTION, "Wallpapers");
            valuesImages.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            valuesImages.put(MediaStore.Images.Media.BUCKET_ID,"Wallpapers");
            valuesImages.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Wallpapers");

            valuesImages.put(MediaStore.Images.Media.DATA,imagePath);
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valuesImages);




            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);


            toastMesaage= Toast.makeText(this, getString(R.string.image_saved_to_gallery), Toast.LENGTH_SHORT);
            toastMesaage.show();
            toastHandler.removeCallbacks(toastRunnable);
            toastHandler.postDelayed(toastRunnable, 1000);


        }
        catch (Exception e){

            Toast.makeText(this, getString(R.string.problem_saving_image), Toast.LENGTH_SHORT).show();

        }


        progress_dialog.dismiss();

    }
    /**
     * Empties the private temp folder so it holds only the newest image, writes the JPEG and
     * shares it through FileProvider; the authority must match the provider in the manifest.
     * Set-as uses the crop-and-set intent, or the attach-data chooser before KitKat or when the
     * crop intent throws. Read and write access is granted to every matching package.
     */
    private void UseImage(){
        try {
            File imagesFolder = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator  + "temp_image_folder");

            imagesFolder.mkdirs();
            try {
                if (imagesFolder.isDirectory())
                {
                    String[] children = imagesFolder.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        try {
                            new File(imagesFolder, children[i]).delete();
                        }
                        catch (Exception e){

                        }
                    }
                }
            }
            catch (Exception e){

            }



            Uri uri=null;


            String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            String imageFileName = timeStamp + ".jpg";
            File imageFile = new File(imagesFolder, imageFileName);

            OutputStream fout = null;
            fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();

            bitmap.recycle();
            System.gc();

            uri = FileProvider.getUriForFile(this, "com.freemusic.topringtones.fileProvider", imageFile);

            if(lastUseImageInvokeType==UseImageInvokeType.SetAsWallPaper){

                if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(uri, "image/jpeg");
                    intent.putExtra("mimeType", "image/jpeg");
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    startActivityForResult(Intent.createChooser(intent, ""), ACTIVITY_SET_WALLPAER);
                }
                else {

                    try
                    {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        Intent intent = wallpaperManager.getCropAndSetWallpaperIntent(uri);
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        startActivityForResult(intent, ACTIVITY_SET_WALLPAER);
                    }
                    catch (Exception e)
                    {

                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setDataAndType(uri, "image/jpeg");
                        intent.putExtra("mimeType", "image/jpeg");

                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        startActivityForResult(Intent.createChooser(intent, ""), ACTIVITY_SET_WALLPAER);
                    }

                }
            }

            else if(lastUseImageInvokeType==UseImageInvokeType.Share){

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/jpg");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivityForResult(sendIntent, ACTIVITY_SHARE);

            }

        } catch (Exception e) {
            if(lastUseImageInvokeType==UseImageInvokeType.SetAsWallPaper){
                Toast.makeText(this, getString(R.string.problem_setting_wallpaper), Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(this, getString(R.string.problem_getting_data), Toast.LENGTH_SHORT).show();
            }
        }

        progress_dialog.dismiss();
    }


    /**
     * Runs once per install: the preference is set before the service starts, so later calls skip
     * it even if the service fails. The service is started with the "ringtones" reorder type.
     */
    private void StartFlurryReorderProcessIfNeeded(){
        if(!AppClass.getSharedPreferences().getBoolean("FLURRY_RINGTONE_REORDER_PERFORMED_KEY",false)){
            AppClass.getSharedPreferences().edit().putBoolean("FLURRY_RINGTONE_REORDER_PERFORMED_KEY",true).apply();

            Intent reorderServiceIntent = new Intent(this, FlurryReorderService.class);
            reorderServiceIntent.putExtra("reorder_type","ringtones");
            startService(reorderServiceIntent);
        }
    }

    /**
     * Stores the whole JSON response as a string in preferences, then has the parser rebuild the
     * search list from it. Errors are ignored, so the last stored list stays in use.
     */
    private void StartRequestForSearchList(){
        JsonObjectRequest listJsonObjectRequest=new JsonObjectRequest(Request.Method.GET, "https://ia801508.us.archive.org/29/items/all_ringtones_201812/all_ringtones.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    AppClass.getSharedPreferences().edit().putString("SEARCH_RINGTONE_LIST_PREFS_KEY_VER2",response.toString()).apply();
                    RingtonesJsonParser.GetSearchRingtonesFromJson(AppClass.getAppContext());
                }
                catch (Exception e){

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        addToRequestQueue(listJsonObjectRequest, "ringtone_searchlist_request");
    }

    /**
     * Created on first use with the application context, so the queue does not keep this activity
     * alive.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * The tag lets cancelAllRequests remove these requests later. Caching is off, so every request
     * goes to the network.
     */
    public void addToRequestQueue(Request req, String tag) {


        req.setTag(tag);

        req.setShouldCache(false);

        getRequestQueue().add(req);
    }

    public void cancelAllRequests(String tag) {

        getRequestQueue().cancelAll(tag);
    }

    private void ShowForceUpdateDialog(){
        try {


            FragmentManager fm = getSupportFragmentManager();

            DialogForceUpdate dialog=DialogForceUpdate.newInstance("unused");

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, DialogForceUpdate.FORCE_UPDATE_DIALOG_TAG);
            ft.commitAllowingStateLoss();


        }
        catch (Exception e){

        }
    }

    /**
     * Returns true after showing the update dialog. ContinueButtonClicked then returns before
     * closing the loader, so the user cannot get past the loader.
     */
    private boolean ActivateForceUpdateDialogIfNedded(){
        if(remoteConfigHelper.isForceUpdateRequired()){
            ShowForceUpdateDialog();
            return true;
        }

        return false;
    }

}

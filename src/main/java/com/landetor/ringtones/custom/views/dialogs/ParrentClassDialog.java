/*
 * Shared base for the app's dialog fragments. The static WithArgument helper stores one
 * Serializable argument in the fragment's Bundle. onCreateView inflates the shared layout, looks
 * up the title, message and both buttons, and then calls the subclass's BindDialog. Subclasses
 * read the argument back through getArgument or the category helpers, and wire their buttons with
 * ShowButton and DismissListener. The view fields are set only in onCreateView, so BindDialog and
 * anything it calls cannot run earlier.
 */
package com.landetor.ringtones.custom.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.landetor.ringtones.models.CategoryModel;
import com.landetor.template.MainActivity;
import com.landetor.template.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of every app dialog. All dialogs share dialog_generic (title, message, two buttons); a
 * subclass fills the texts in BindDialog and shows only the buttons it uses.
 */
public class ParrentClassDialog extends DialogFragment {

    /** Every dialog TAG, so MainActivity.HideAllDialogs can dismiss them all. */
    public static ArrayList<String> listOfDialogTags = new ArrayList<>(Arrays.asList(
            DialogPremiumCategory.PREMIUM_CATEGORY_DIALOG_TAG,
            DialogPremiumCategoryUnlocked.PREMIUM_CATEGORY_DIALOG_UNLOCKED_TAG,
            DialogNoInternet.NO_INTERNET_DIALOG_TAG,
            DialogDownloadFailed.DOWNLOAD_FAILED_DIALOG_TAG,
            DialogPleaseWaitDownloadFinish.WAIT_DOWNLOAD_DIALOG_TAG,
            DialogPleaseDownloadCategory.DOWNLOAD_DIALOG_TAG,
            DialogNotEnoughStorage.NOT_ENOUGH_STORAGE_DIALOG_TAG,
            DialogDoYouLikeApp.DO_YOU_LIKE_APP_DIALOG_TAG,
            DialogRateApp.RATE_DIALOG_TAG,
            DialogRingtoneLicence.RINGTONE_LICENCE_DIALOG_TAG,
            DialogDeleteCategory.DELETE_DIALOG_TAG,
            DialogUseWidget.WIDGET_DIALOG_TAG,
            DialogForceUpdate.FORCE_UPDATE_DIALOG_TAG));

    /**
     * The single Bundle key every dialog uses, so each dialog carries at most one argument.
     */
    private static final String ARGUMENT_KEY = "DIALOG_ARGUMENT";

    /**
     * Null until onCreateView runs; subclasses use these four fields only from BindDialog or from
     * clicks that come later.
     */
    protected TextView titleTv;
    protected TextView messageTv;
    protected Button positiveBtn;
    protected Button negativeBtn;

    /** Puts the factory argument (a model or a String) into the dialog's arguments. */
    protected static <T extends ParrentClassDialog> T WithArgument(T dialog, Serializable argument){
        // Kept in the arguments Bundle, the value survives a system recreation of the fragment,
        // which plain fields such as the dialog callbacks do not.
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_KEY, argument);
        dialog.setArguments(bundle);
        return dialog;
    }

    protected Serializable getArgument(){
        // requireArguments throws IllegalStateException when no arguments were set, so every
        // dialog that reads its argument must be built through WithArgument.
        return requireArguments().getSerializable(ARGUMENT_KEY);
    }

    protected CategoryModel getCategory(){
        // Valid only for dialogs built with a CategoryModel; a String or RingtoneItem argument
        // makes this cast throw.
        return (CategoryModel) getArgument();
    }

    protected String getCategoryName(){
        // The name is chosen by the static two-letter locale in MainActivity, read at bind time.
        return getCategory().getCategoryName(MainActivity.currentLocale_two_letter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the window's own title bar, since the layout carries its own title
        // view; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_generic, container, false);
        titleTv = view.findViewById(R.id.dialog_title);
        messageTv = view.findViewById(R.id.dialog_message);
        positiveBtn = view.findViewById(R.id.dialog_positive);
        negativeBtn = view.findViewById(R.id.dialog_negative);
        // Called after the four lookups so that subclasses can use the view fields directly.
        BindDialog();
        return view;
    }

    /** Overridden by each dialog to set its texts and buttons. */
    protected void BindDialog(){
    }

    /**
     * Calling this again on the same button replaces its label and listener, as
     * DialogPremiumCategory does when a video is not ready.
     */
    protected void ShowButton(Button button, int labelRes, View.OnClickListener listener){
        button.setText(labelRes);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    protected View.OnClickListener DismissListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog even after the host's state has been saved, where dismiss()
                // would throw IllegalStateException.
                dismissAllowingStateLoss();
            }
        };
    }
}

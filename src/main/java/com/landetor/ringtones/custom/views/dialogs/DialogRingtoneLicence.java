/*
 * Shows licence details for the RingtoneItem given to newInstance. The title is the ringtone name
 * in the current two-letter locale, the message is formatted with its author and licence, and OK
 * dismisses.
 */
package com.landetor.ringtones.custom.views.dialogs;

import com.landetor.ringtones.models.RingtoneItem;
import com.landetor.template.MainActivity;
import com.landetor.template.R;

/** Shows a ringtone's name, author and licence. */
public class DialogRingtoneLicence extends ParrentClassDialog {

    public static final String RINGTONE_LICENCE_DIALOG_TAG = "RINGTONE_LICENCE_DIALOG_TAG";

    public static DialogRingtoneLicence newInstance(RingtoneItem ringtoneItem){
        return WithArgument(new DialogRingtoneLicence(), ringtoneItem);
    }

    @Override
    protected void BindDialog() {
        // The cast needs the factory argument to be a RingtoneItem; any other Serializable throws
        // ClassCastException here, when the view is created.
        RingtoneItem ringtoneItem = (RingtoneItem) getArgument();
        titleTv.setText(ringtoneItem.getRingtoneName(MainActivity.currentLocale_two_letter));
        messageTv.setText(getString(R.string.dialog_licence_message, ringtoneItem.getAuthor(), ringtoneItem.getLicence()));
        ShowButton(positiveBtn, android.R.string.ok, DismissListener());
    }
}

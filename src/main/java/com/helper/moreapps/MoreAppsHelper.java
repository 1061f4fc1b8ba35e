package com.helper.moreapps;

/**
 * MainActivity keeps a field of this type that is never assigned; nothing is held to release.
 */
public class MoreAppsHelper {
    public void onDestroy() {
    }
}

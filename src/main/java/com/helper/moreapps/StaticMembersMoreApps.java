package com.helper.moreapps;

public class StaticMembersMoreApps {
    // placeholder publisher id for the store's developer page
    public static String DefaultPublisherId = "0000000000000000000";
}

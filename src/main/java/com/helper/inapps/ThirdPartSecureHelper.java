package com.helper.inapps;

public class ThirdPartSecureHelper {
    /** The third key part is not in this repository; no key material is returned. */
    public static String returnThirdPart() {
        return "";
    }
}

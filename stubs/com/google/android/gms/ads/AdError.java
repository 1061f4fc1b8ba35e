// Stand-in for the Google Mobile Ads SDK (not served here), written for this project: only the members the project calls.
package com.google.android.gms.ads;

public class AdError {
}

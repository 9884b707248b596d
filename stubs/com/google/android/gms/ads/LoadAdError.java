package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError (see {@link MobileAds}).
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** Not in the real API: the error a load without fill gets. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}

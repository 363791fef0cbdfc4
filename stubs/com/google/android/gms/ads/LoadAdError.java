// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads is not served): why an ad did not load.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    /** The real library's code for a request it refuses. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}

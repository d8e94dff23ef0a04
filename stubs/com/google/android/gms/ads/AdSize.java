// Stand-in for the Google Mobile Ads SDK, which no registry serves: called members only.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner height in dp. */
public class AdSize {
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** An anchored banner is 50 dp high, or 90 dp on screens 728 dp wide and more. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width >= 728 ? 90 : 50);
    }

    /** maxHeight only caps an inline banner; the stand-in loads a plain 50 dp banner. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(Math.min(50, maxHeight));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}

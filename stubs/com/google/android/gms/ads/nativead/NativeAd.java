// Stand-in for the Google Mobile Ads SDK, which no registry serves: called members only.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** The stand-in ad: the headline "Ad" and a grey icon. */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        public Drawable getDrawable() {
            return new ColorDrawable(Color.GRAY);
        }
    }

    public String getHeadline() {
        return "Ad";
    }

    /**
     * Never null here; the SDK's icon may be null.
     */
    public Image getIcon() {
        return new Image();
    }
}

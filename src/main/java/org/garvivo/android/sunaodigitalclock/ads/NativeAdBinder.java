/*
 * Requests one native ad from the Google Mobile Ads SDK and, once it loads, writes its headline
 * into a TextView and its icon into an ImageView. Nothing is shown until a load succeeds.
 */
package org.garvivo.android.sunaodigitalclock.ads;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads one native ad and shows its icon and headline in the given views.
 */
public class NativeAdBinder {

    public NativeAdBinder() {
    }

    public void bind(final Activity activity, final ImageView iconView, final TextView headlineView) {
        // The SDK's AdLoader, not this package's own AdLoader.
        com.google.android.gms.ads.AdLoader adLoader =
                new com.google.android.gms.ads.AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        headlineView.setText(nativeAd.getHeadline());
                        NativeAd.Image icon = nativeAd.getIcon();
                        // Not every native ad has an icon. On null the icon view keeps whatever it
                        // already showed.
                        if (icon != null) {
                            iconView.setImageDrawable(icon.getDrawable());
                        }
                    }
                })
                .build();
        // The request is asynchronous. bind returns at once, and the listener above runs later and
        // only if an ad loads, so a failed load leaves both views unchanged.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}

/* Stand-in for Google Mobile Ads (not served by this build's registries): it loads no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty banner: every request fails, so onAdLoaded never runs. */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Fails at once, while the real SDK loads asynchronously.
        if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError("no ad in this build"));
    }
}

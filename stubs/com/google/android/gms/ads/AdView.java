// Stand-in for the ads SDK's AdView: a banner view; a load always succeeds and shows a plain "Ad" box.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which fetches an ad and may call onAdFailedToLoad, this stub always reports
     * a load.
     */
    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean test = request.testAds || request.isTestDevice(getContext());
                setText(test ? "Test Ad" : "Ad");
                setGravity(Gravity.CENTER);
                setTextColor(Color.WHITE);
                setBackgroundColor(Color.DKGRAY);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}

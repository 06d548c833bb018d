// Stand-in for the ads SDK's MobileAds entry point: initialization and rewarded video instances.
// Every load succeeds; every callback is posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Only logs here, while the SDK's initialize sets up the ads SDK for the app id.
     */
    public static void initialize(Context context, String appId) {
        Log.d("Ads", "initialize " + appId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new VideoAd();
    }

    /** Callbacks wait while paused and are dropped once destroyed. */
    private static final class VideoAd implements RewardedVideoAd {
        private interface Call {
            void on(RewardedVideoAdListener listener);
        }

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<Runnable> held = new ArrayList<>();
        private RewardedVideoAdListener listener;
        private boolean loaded;
        private boolean paused;
        private boolean destroyed;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            // Every load succeeds here, while the SDK can report onRewardedVideoAdFailedToLoad.
            post(() -> {
                loaded = true;
                call(RewardedVideoAdListener::onRewardedVideoAdLoaded);
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        /** A loaded video plays through: opened, started, completed, rewarded, closed. */
        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            // A fixed reward of one "reward", while the SDK takes type and amount from the ad
            // unit's settings.
            final RewardItem reward = new RewardItem() {
                @Override
                public String getType() {
                    return "reward";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            };
            // The SDK plays a video and waits for the user. Here the whole sequence runs as posted
            // steps.
            chain(new Call[] {
                RewardedVideoAdListener::onRewardedVideoAdOpened,
                RewardedVideoAdListener::onRewardedVideoStarted,
                RewardedVideoAdListener::onRewardedVideoCompleted,
                l -> l.onRewarded(reward),
                RewardedVideoAdListener::onRewardedVideoAdClosed}, 0);
        }

        /** Each step is posted after the previous one ran. */
        private void chain(final Call[] steps, final int i) {
            if (i < steps.length) {
                post(() -> {
                    call(steps[i]);
                    chain(steps, i + 1);
                });
            }
        }

        private void call(Call c) {
            if (listener != null) {
                c.on(listener);
            }
        }

        private void post(final Runnable r) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    if (paused) {
                        held.add(this);
                    } else {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void pause(Context context) {
            paused = true;
        }

        @Override
        public void resume(Context context) {
            paused = false;
            for (Runnable r : held) {
                handler.post(r);
            }
            held.clear();
        }

        @Override
        public void destroy(Context context) {
            destroyed = true;
            listener = null;
            loaded = false;
            held.clear();
        }
    }
}

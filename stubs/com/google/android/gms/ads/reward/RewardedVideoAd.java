// Stand-in for Google Mobile Ads' rewarded video: it plays no video. After loadAd it reports
// loaded; show() reports opened, started, rewarded (one RewardItem) and closed, in that order, as
// a video watched to its end. Every report comes on the main thread after the call returns.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener _listener = null;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        _listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _listener.onRewardedVideoAdOpened();
                _listener.onRewardedVideoStarted();
                _listener.onRewarded(new RewardItem());
                _listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        _handler.removeCallbacksAndMessages(null);
    }
}

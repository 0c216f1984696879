/*
 * Runs a landscape screen that loads a rewarded video ad on creation and shows it as soon as
 * loading completes. The progress frame is hidden once the ad opens. A reward adds a configured
 * increment to a respect count kept in shared preferences and sets a reward flag, which starts
 * from the value passed in the intent. When the ad closes or fails to load, LoadMainActivity
 * starts MainActivity with the video fragment selected and that flag, and this activity then
 * finishes. The pause, resume and destroy calls are forwarded to the ad while it exists.
 */
package com.prinevia.blaze.quiklight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class VideoAdActivity extends AppCompatActivity implements RewardedVideoAdListener{

    /**
     * The ad stays null until LoadRewardVideoAd runs and is set back to null on destroy, which is
     * why each lifecycle method checks it first.
     */
    private RewardedVideoAd _rewardedVideoAd = null;
    private FrameLayout     _progressBarFrame = null;
    /**
     * Seeded from the intent extra, so a reward earned earlier is kept when the flag is passed
     * back in LoadMainActivity.
     */
    private boolean         _adRewardValue = false;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_video_ad );

        // Set up the custom toolbar
        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        _progressBarFrame = findViewById( R.id.xLoadingVideoFrame );

        // Get the input values that were passed in
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, and the flag then stays false.
        if( bundle != null )
        {
            // The key is the associated string id in the String xml file
            _adRewardValue = bundle.getBoolean( getString(R.string.preference_video_reward_value), false );
        }

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

        // Load the rewarded video
        LoadRewardVideoAd();
    }

    @Override
    public void onPause() {
        if( _rewardedVideoAd != null )
        {
            _rewardedVideoAd.pause( this );
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if( _rewardedVideoAd != null )
        {
            _rewardedVideoAd.resume( this );
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        if( _rewardedVideoAd != null )
        {
            _rewardedVideoAd.destroy( this );
            _rewardedVideoAd = null;
        }

        super.onDestroy();

        System.gc();
    }

    public void LoadRewardVideoAd()
    {
        // The guard loads the ad only once per instance, so later calls do not replace the
        // listener or start a second load.
        if( _rewardedVideoAd == null )
        {
            // We are to load a video that the user gets rewarded with
            _rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

            // Ad unit id given by admob for the ad
            _rewardedVideoAd.setRewardedVideoAdListener( this );
            // Loading is asynchronous, and the result arrives through onRewardedVideoAdLoaded or
            // onRewardedVideoAdFailedToLoad.
            _rewardedVideoAd.loadAd(getString(R.string.ad_unit_id_rewarded_video), new AdRequest.Builder().build());
        }
    }

    @Override
    public void onRewarded( RewardItem reward ) {

        int respectIncrement = getResources().getInteger( R.integer.respect_increment );
        SharedPreferences prefs = getSharedPreferences( getString(R.string.preference_file_key),
                Context.MODE_PRIVATE );
        // A missing key starts at 0, so with an increment of 5 the first reward stores 5 and a
        // second reward stores 10.
        int currentRespect            = prefs.getInt( getString(R.string.preference_video_respect), 0 );

        int newRespect        = currentRespect + respectIncrement;
        SharedPreferences.Editor prefsEditor      = prefs.edit();
        prefsEditor.putInt( getString(R.string.preference_video_respect), newRespect );
        // commit writes synchronously, so the new count is saved before the flag is set and the
        // activity returns.
        prefsEditor.commit();

        _adRewardValue = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Return back to the main screen
        LoadMainActivity();
        // Finishing after starting MainActivity removes this screen from the back stack, so back
        // does not return to the ad.
        finish();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad( int i ) {
        // User does not have internet
        Toast.makeText( this, "Failed loading video. Internet required", Toast.LENGTH_SHORT).show();

        // On failure the reward flag is passed back as it arrived in the intent.
        LoadMainActivity();
        finish();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The ad is shown as soon as it loads, with no user action between loading and playback.
        _rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {

        // When we know the video has loaded, hide the progress bar
        _progressBarFrame.setVisibility(View.GONE);

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    private void LoadMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);

        // Return to the video fragment along with whether the user was rewarded
        intent.putExtra( getString(R.string.preference_main_selected_fragment), R.id.nav_video );
        // The same string resource is used as the extra name when reading in onCreate and when
        // writing here.
        intent.putExtra( getString(R.string.preference_video_reward_value), _adRewardValue );
        startActivity(intent);
    }
}

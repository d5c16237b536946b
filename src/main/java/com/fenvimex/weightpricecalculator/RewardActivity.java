/*
 * Lets the user watch a rewarded video to unlock pro. onCreate reads the ad id into a field and
 * makes one AppSettings instance. Each tap on the reward button then builds a fresh ad from that
 * id, shows it as soon as it has loaded, and calls markAsPro only when the video is completed. If
 * loading fails, the user gets a long toast. loadRewardIds has to run before any tap, because the
 * ad is built from the field it fills.
 */
package com.fenvimex.weightpricecalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * Screen behind the reward button: a watched rewarded video marks the app as pro.
 */
public class RewardActivity extends AppCompatActivity {

    /**
     * Holds the placement id passed to every RewardedVideoAd. It is null until loadRewardIds runs.
     */
    public String reward_add_id;

    public final void loadRewardIds() {
        //Set Ids for all
        reward_add_id = getResources().getString(R.string.reward_add_id_test);
        // This read replaces the test id read just above, so the field holds reward_add_id.
        reward_add_id = getResources().getString(R.string.reward_add_id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        // Captured by the completion callback below, so the same instance is used for every ad
        // started from this screen.
        AppSettings settings = new AppSettings();
        loadRewardIds();

        final Button btn_reward = findViewById(R.id.btn_reward_add);
        btn_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ad object is made on each tap, so each tap loads and shows its own ad.
                final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(RewardActivity.this, reward_add_id);
                rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Toast.makeText(RewardActivity.this, R.string.no_reward_ad, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Showing is deferred to this callback, so the video appears only after a
                        // successful load.
                        rewardedVideoAd.show();
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        // Pro is granted only on completion. The error path just shows a toast and
                        // changes no settings.
                        settings.markAsPro();
                    }
                });
                rewardedVideoAd.loadAd();
            }
        });
    }
}

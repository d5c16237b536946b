package com.fenvimex.weightpricecalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Screen behind the reward button; the click handler is empty.
 */
public class RewardActivity extends AppCompatActivity {

    public final void loadRewardIds() {
        //Set Ids for all
        String reward_add_id = getResources().getString(R.string.reward_add_id_test);
        // This read replaces the test id read just above; only the local value ends up holding
        // reward_add_id.
        reward_add_id = getResources().getString(R.string.reward_add_id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        AppSettings settings = new AppSettings();
        loadRewardIds();

        final Button btn_flush = (Button) findViewById(R.id.btn_reward_add);
        btn_flush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }
}

/*
 * Hosts every section as a fragment in frame_container, starting with the calculator, and answers
 * the fragments' interaction callbacks by doing nothing.
 */
package com.fenvimex.weightpricecalculator;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The main screen. Every section is a fragment shown in frame_container; the calculator comes first.
 */
public class Main2Activity extends AppCompatActivity implements FirstFragment.OnFragmentInteractionListener,
        BillDetailFragment.OnFragmentInteractionListener, BilListFragment.OnFragmentInteractionListener,
        EasyPlusFragment.OnFragmentInteractionListener, SubscriptionCardFragment.OnFragmentInteractionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = new AppSettings();
        // Applied before setContentView so the layout is inflated with the saved language's
        // resources.
        settings.set_local(this);
        setContentView(R.layout.activity_main2);

        // Counts this launch and may show the rating dialog; runs each time this activity is
        // created.
        AppRater.app_launched(this);

        // Not on the back stack: Back from the calculator leaves the app.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new FirstFragment())
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}

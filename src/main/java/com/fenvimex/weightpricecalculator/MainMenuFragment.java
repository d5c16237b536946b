/*
 * Shows the main menu. Five buttons share one listener that maps the tapped button's id to a new
 * section fragment and hands it to settings.loadFragment. A language button opens a list dialog,
 * and the picked language is stored as "lang" and applied at once through set_local on the host
 * activity.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The main menu: opens every section of the app and picks the language.
 */
public class MainMenuFragment extends Fragment {

    public AppSettings settings;
    public Activity activity;

    public MainMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);
        activity = getActivity();
        settings = new AppSettings();
        settings.set_local(activity);

        // One listener serves all five section buttons, told apart by view id; a fresh fragment
        // instance is made on every tap.
        View.OnClickListener openSection = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                Fragment fragment;
                if (id == R.id.btn_menu_easy_plus) {
                    fragment = new EasyPlusFragment();
                } else if (id == R.id.btn_menu_subscriptions) {
                    fragment = new SubscriptionListFragment();
                } else if (id == R.id.btn_menu_bill_list) {
                    fragment = new BilListFragment();
                } else if (id == R.id.btn_menu_currency) {
                    fragment = new CurrencyFragment();
                } else {
                    // The else also serves btn_menu_calc: any id not named above opens the
                    // calculator.
                    fragment = new FirstFragment();
                }
                settings.loadFragment(fragment, getFragmentManager());
            }
        };
        // Only these five buttons carry the listener. A new section needs its button here and a
        // branch above, or it falls through to the calculator.
        rootView.findViewById(R.id.btn_menu_calc).setOnClickListener(openSection);
        rootView.findViewById(R.id.btn_menu_easy_plus).setOnClickListener(openSection);
        rootView.findViewById(R.id.btn_menu_subscriptions).setOnClickListener(openSection);
        rootView.findViewById(R.id.btn_menu_bill_list).setOnClickListener(openSection);
        rootView.findViewById(R.id.btn_menu_currency).setOnClickListener(openSection);

        rootView.findViewById(R.id.btn_menu_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap; final so the item listener can index it by which, the position
                // in this same array.
                final String[] languages = getResources().getStringArray(R.array.language_array);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.menu_language)
                        .setItems(languages, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // set_local reads the name back from "lang" and applies its locale.
                                settings.saveMiscData("lang", languages[which]);
                                settings.set_local(activity);
                            }
                        })
                        .show();
            }
        });

        return rootView;
    }
}

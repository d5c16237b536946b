/*
 * Lists the entries of the currency_array resource; a tap stores the tapped entry as the
 * "currency" misc data and pops back. Screens such as ChartFragment read that value when their
 * views are made, with "$" as the fallback, so the change reaches them when they are shown again.
 */
package com.fenvimex.weightpricecalculator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Picks the currency symbol that every screen reads from the misc data "currency".
 */
public class CurrencyFragment extends Fragment {

    public AppSettings settings;

    public CurrencyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_currency, container, false);
        settings = new AppSettings();
        settings.set_local(getActivity());

        // Final so the click listener can index it. The list's positions match this array one for
        // one because the adapter is built from it.
        final String[] currencies = getResources().getStringArray(R.array.currency_array);
        ListView currencyList = rootView.findViewById(R.id.currency_list);
        currencyList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, currencies));
        currencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                settings.saveMiscData("currency", currencies[position]);
                // Back to the screen this one was opened from; its view is made again with the
                // new currency.
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }
}

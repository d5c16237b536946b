/*
 * Lets the user add a subscription and shows all of them in a grid. The grid's adapter is built
 * once over the subscriptions list; after a successful add, the list is refilled in place from
 * dbHelper.getAllSubscription and the adapter is notified. An add needs all seven fields filled,
 * and a refused add shows the subscription_exists toast.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The subscriptions: adds one and lists them all; tapping a product opens its card.
 */
public class SubscriptionListFragment extends Fragment {

    public ArrayList<ClassSubscription> subscriptions = new ArrayList<ClassSubscription>();
    public AdaptorSubscriptionList adapter;
    public DBHelper dbHelper;
    public Activity activity;
    public View rootView;

    public SubscriptionListFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the text of the EditText with the given id under rootView. It works only after
     * onCreateView has set rootView, and the id must name an EditText or the cast throws.
     */
    public String field(int id) {
        return ((EditText) rootView.findViewById(id)).getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subscription_list, container, false);
        activity = getActivity();
        AppSettings settings = new AppSettings();
        settings.set_local(activity);
        dbHelper = new DBHelper(activity.getApplicationContext());

        EditText startDate = rootView.findViewById(R.id.sub_start_date);
        // Prefills today as dd-MM-yyyy; the user may overwrite it, and the text is passed on as
        // typed.
        startDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));

        // The adapter keeps this same list, so refilling it and notifying shows a new row.
        subscriptions = dbHelper.getAllSubscription();
        GridView gridView = rootView.findViewById(R.id.GridView);
        adapter = new AdaptorSubscriptionList(activity, R.layout.item_layout_subscription_list, subscriptions, getFragmentManager(), activity.getIntent());
        gridView.setAdapter(adapter);

        Button add = rootView.findViewById(R.id.add_subscription);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array order is the argument order of createSubscription below: start date,
                // name, address, phone, product name, price, quantity.
                String[] values = {field(R.id.sub_start_date), field(R.id.sub_name), field(R.id.sub_address),
                        field(R.id.sub_phone), field(R.id.sub_product_name), field(R.id.sub_price), field(R.id.sub_qty)};
                for (String value : values) {
                    // matches("") is true only for an empty text, so any empty field ends the
                    // click with no message, while a field of spaces gets through.
                    if (value.matches("")) return;
                }
                // false when the name is already used
                if (dbHelper.createSubscription(values[0], values[1], values[2], values[3], values[4], values[5], values[6])) {
                    subscriptions.clear();
                    subscriptions.addAll(dbHelper.getAllSubscription());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, R.string.subscription_exists, Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }
}

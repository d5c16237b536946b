/*
 * Shows and edits the delivery entries of one subscription for a chosen month and year.
 * onCreateView reads the "subscriptionid" argument, fills the product, address, quantity and price
 * from the database, loads today's month through initDate, and binds the grid through setupGrid.
 * It then wires the month and year spinners and the add button. Every change goes through the
 * shared trackings list, which the grid adapter also holds. After setupGrid, the list is changed
 * in place and then notifyDataSetChanged and updateGrandTotal are called, so the grid and the
 * total stay in step with the database. The order initDate, then setupGrid, then setupSpinners
 * matters, because the spinner listeners use the adapter.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SubscriptionCardFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SubscriptionCardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SubscriptionCardFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public String purchased;
    public GridView gridView;
    public AdaptorSubscriptionCard adapter;
    /**
     * The same list object is handed to the adapter in setupGrid. Code after that point clears and
     * refills it rather than replacing it, so the grid keeps seeing the current rows.
     */
    public ArrayList<ClassSubscriptionCard> trackings = new ArrayList<ClassSubscriptionCard>();
    public EditText todayQty;
    public EditText todayPrice;
    public View rootView;
    public String todayDate;
    public TextView todayDateView;
    public String currency;
    public Calendar calendar;
    public Cursor cursor;
    public Activity activity;
    public AlertDialog.Builder dialogBuilder;
    /**
     * The selected year, month and day are the date used for new entries and queries. Month is
     * 0-based as in Calendar.MONTH and also serves as the month spinner position.
     */
    public Integer selectedYear;
    public Integer selectedMonth;
    public Integer selectedDay;
    public DBHelper dbHelper;
    public String subscriptionId;
    public Context context;
    public ArrayList<Integer> years = new ArrayList<>();
    public AppSettings settings;

    public OnFragmentInteractionListener listener;

    public SubscriptionCardFragment() {
        // Required empty public constructor
    }

    /**
     * Month positions map straight to 0-based month numbers: the first entry of month_array is
     * month 0. The year list comes from dbHelper.getAllYears(selectedYear), and its last entry is
     * preselected.
     */
    public void setupSpinners() {

        Spinner spinner_month = rootView.findViewById(R.id.spinner_month);
        Spinner spinner_year = rootView.findViewById(R.id.spinner_year);
        final String[] monthArray = getResources().getStringArray(R.array.month_array);

        ArrayAdapter<String> monthadapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, monthArray);
        monthadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_month.setAdapter(monthadapter);
        // Needs month_array to hold at least selectedMonth + 1 entries. For example, selectedMonth
        // 11 needs 12 entries.
        spinner_month.setSelection(selectedMonth);


        years = dbHelper.getAllYears(selectedYear);
        ArrayAdapter<Integer> yearadapter = new ArrayAdapter<Integer>(activity, android.R.layout.simple_spinner_item, years);
        yearadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_year.setAdapter(yearadapter);
        spinner_year.setSelection(years.size() -1);

        class MonthSelectedListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as the month number, on the same scale as
                // Calendar.MONTH and the stored entries.
                selectedMonth = position;
                trackings.clear();
                // Refilling in place, not reassigning, is what lets the adapter that shares this
                // list show the new month.
                trackings.addAll(dbHelper.getAllTracking(selectedMonth, selectedYear, subscriptionId));
                adapter.notifyDataSetChanged();
                updateGrandTotal();
            }
            @Override
            public void onNothingSelected(AdapterView<?> value) {
            }
        }
        spinner_month.setOnItemSelectedListener(new MonthSelectedListener());


        class YearSelectedListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The year is parsed from the item's text, because a spinner position is an index
                // into the years list and not a year.
                selectedYear = Integer.parseInt(parent.getItemAtPosition(position).toString());
                trackings.clear();
                trackings.addAll(dbHelper.getAllTracking(selectedMonth, selectedYear, subscriptionId));
                adapter.notifyDataSetChanged();
                updateGrandTotal();
            }
            @Override
            public void onNothingSelected(AdapterView<?> value) {
            }
        }
        spinner_year.setOnItemSelectedListener(new YearSelectedListener());

    }

    /**
     * Sums each entry's total string as a double and appends the currency with no space. For
     * example, totals "12.5" and "3" with currency "$" show "15.5$", and an empty list shows
     * "0.0$". A total that is not a number throws NumberFormatException.
     */
    public void updateGrandTotal() {
        Double grand_total = 0.0;
        for (int i = 0; i < trackings.size(); i++) {
            ClassSubscriptionCard item = trackings.get(i);
            String total = item.gettotal();
            grand_total += Double.parseDouble(total);
        }
        TextView grand_total_view = rootView.findViewById(R.id.grand_total);
        grand_total_view.setText(grand_total + currency);
    }

    /**
     * Sets the selection to today and shows today's date as two-digit day, two-digit month and
     * four-digit year, joined by dashes. It assigns a new list to trackings, so it must run before
     * setupGrid hands that list to the adapter.
     */
    public void initDate(String sub) {
        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
        todayDate = format1.format(calendar.getTime());
        todayDateView.setText(todayDate);

        trackings = dbHelper.getAllTracking(selectedMonth, selectedYear, sub);
    }

    /**
     * Binds the adapter to trackings and turns a tap on a card into a delete confirmation.
     */
    public void setupGrid() {
        gridView = rootView.findViewById(R.id.CardGridView);
        FragmentManager manager = getFragmentManager();
        Intent intent = activity.getIntent();
        adapter = new AdaptorSubscriptionCard(activity, R.layout.item_layout_subscription_card, trackings, manager, intent);
        gridView.setAdapter(adapter);


        dialogBuilder=new AlertDialog.Builder(activity);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(android.widget.AdapterView<?> parent, View v, final int position, long rowId) {
                //Alert box for confirmation of deletion

                final ClassSubscriptionCard item = trackings.get(position);
                // Months are stored 0-based, as in Calendar.MONTH.
                final String name = item.getday() + "/" + (item.getmonth() + 1) + "/" + item.getyear();
                final String value = String.valueOf(item.gettotal());
                final int id = item.getid();

                // The shared dialogBuilder gets its message and both buttons reset on every tap,
                // so each dialog's Yes acts on the id and position of the card just tapped.
                final String alert_msg = "Delete entry made on " + name + " of Price " + value + " " + currency;
                dialogBuilder.setMessage(alert_msg)
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //Delete the entry
                                Toast.makeText(activity, "Entry deleted", Toast.LENGTH_SHORT).show();
                                // The row is deleted by database id, then the card is removed at
                                // the tapped position, which keeps the list and the grid aligned
                                // with the table.
                                dbHelper.deleteTracking(id);
                                trackings.remove(position);
                                adapter.notifyDataSetChanged();
                                updateGrandTotal();
                                Toast.makeText(activity, "Deleted", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = dialogBuilder.create();
                alert.setTitle("Delete Confirm");
                alert.show();



            }
        });

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SubscriptionCardFragment.
     */
    public static SubscriptionCardFragment newInstance(String param1, String param2) {
        // Stores only param1 and param2. onCreate reads them into locals, so they affect nothing
        // else here.
        SubscriptionCardFragment fragment = new SubscriptionCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws, so every host must
        // implement it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the uri only while attached, because onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_subscription_card, container, false);

        activity = getActivity();
        // The application context is what DBHelper and the banner ad receive here, rather than the
        // activity.
        context = activity.getApplicationContext();

        settings = new AppSettings();

        dbHelper = new DBHelper(context);

        todayQty = rootView.findViewById(R.id.today_qty);
        todayPrice = rootView.findViewById(R.id.today_price);

        currency = settings.getMiscData("currency", "$");
        todayDateView = rootView.findViewById(R.id.today_date);

        // newInstance stores only param1 and param2, so a fragment made by it reads subscriptionid
        // as "0", finds no subscription and shows the card without product and address.
        Bundle extras = getArguments();
        // Stays "0" when the fragment has no arguments. In that case no lookup, date load or grid
        // setup happens.
        subscriptionId = "0";
        if (extras != null) {
            subscriptionId = extras.getString("subscriptionid", "0");

            // Only the first matching row is read. The cursor is closed whether or not a row was
            // found.
            cursor = dbHelper.getProductSubscriptionById(subscriptionId);
            if (cursor.moveToFirst()) {
                String product_name = cursor.getString(cursor.getColumnIndex("product_name"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String price = cursor.getString(cursor.getColumnIndex("price"));
                String qty = cursor.getString(cursor.getColumnIndex("qty"));

                TextView sub_product_name = rootView.findViewById(R.id.product_name);
                sub_product_name.setText(product_name);
                TextView sub_address = rootView.findViewById(R.id.address);
                sub_address.setText(address);

                todayQty.setText(qty);
                todayPrice.setText(price);
            }
            cursor.close();

            // initDate must come first: it fills trackings before setupGrid passes that list to
            // the adapter.
            initDate(subscriptionId);
            setupGrid();
        }

        // Runs whether or not arguments were present.
        setupSpinners();

        final Button addDelivery = rootView.findViewById(R.id.add_delivery);

        addDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String qty = todayQty.getText().toString();
                String price = todayPrice.getText().toString();
                // An empty quantity or price makes the tap do nothing. matches("") is true only
                // for the empty string.
                if (qty.matches("")) return;
                if (price.matches("")) return;

                // The entry's day stays today's day of the month, while month and year follow the
                // spinners. For example, with today's day 15 and month spinner position 1, the
                // entry is stored for day 15 of month 1 in the selected year.
                Integer newid = dbHelper.createTracking(subscriptionId, selectedDay, selectedMonth, selectedYear, qty, price);
                // The new card is appended with the id returned by the insert, so the grid updates
                // without a reload.
                trackings.add(new ClassSubscriptionCard(newid, subscriptionId, selectedDay, selectedMonth, selectedYear, price, qty));
                adapter.notifyDataSetChanged();

                updateGrandTotal();
            }
        });

        purchased = settings.getMiscData("purchased", "no");

        // matches needs the whole string to be "yes", so any other stored value, or the default
        // "no", loads the banner.
        if (!purchased.matches("yes")) {
            settings.loadBannerAd(context, rootView);
        }

        return rootView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here keeps onButtonPressed from calling a detached activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Calculator screen that turns a rate per kilogram and one second number into three results and
 * can append any of them as a line on an open invoice. onCreateView inflates the layout, loads
 * settings, currency and the ad banner, draws the invoice header through refreshInvoiceViews and
 * wires all handlers, so it must run before anything that touches the views. The open invoice is
 * shared state in the "Invoice" SharedPreferences: save handlers create one when its id is below 1
 * and append otherwise, confirmNewInvoice resets the id to 0, and refreshInvoiceViews redraws the
 * header from it and DBHelper. Save buttons appear after a successful calculation and hide again
 * after a save or reset, and the options menu switches to other fragments through AppSettings.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FirstFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FirstFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FirstFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Widget references are filled in onCreateView and refreshInvoiceViews; the handlers and
     * helpers below read them from these fields, so they depend on onCreateView having inflated
     * rootView first.
     */
    public EditText pricePerKgInput;
    public EditText weightOrPriceInput;
    public TextView itemCountView;
    public TextView billNoView;
    public TextView billDateView;
    public TextView totalAmountView;
    public EditText itemNameInput;

    public ImageButton saveGramPriceButton;
    public ImageButton savePriceGramButton;
    public ImageButton saveKiloPriceButton;
    public Button removeAdButton;

    public View rootView;
    public Context context;
    public Activity activity;

    /**
     * Boxed results of the last successful calculation; they stay null until the calculate button
     * first succeeds, and the save handlers read whatever they held then, not the current text in
     * the inputs.
     */
    public Double priceOfWeight;
    public Double weightOfPrice;
    public Double priceOfKilo;
    /**
     * Parsed inputs of the last pair that parsed. weight holds the second field's number whatever
     * it means: grams, an amount of money or kilograms, depending on which result is read.
     */
    public double pricePerKg;
    public double weight;
    /**
     * Label put in place of [U] in the result templates; onCreateView sets it to "Gram" and no
     * code here changes it.
     */
    public String unit;
    public String purchaseStatus;
    public String currency;
    public FirstFragment.OnFragmentInteractionListener mListener;
    public Button calcButton, viewDetailButton;


    /**
     * Recreated with new DBHelper(context) in several methods. invoiceId mirrors the invoice_id
     * preference as of the last read, with 0 meaning no list is open.
     */
    public DBHelper dbHelper;
    public Integer invoiceId;

    public FirebaseAnalytics analytics;
    public AppSettings settings;

    /**
     * setHasOptionsMenu(true) makes the host call onCreateOptionsMenu and onOptionsItemSelected
     * for this fragment.
     */
    public FirstFragment() {
        // Required empty public constructor
        setHasOptionsMenu(true);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FirstFragment.
     */
    public static FirstFragment newInstance(String param1, String param2) {
        // Arguments set on the fragment are kept in its bundle by the framework, so they survive
        // recreation; onCreate reads them back.
        FirstFragment fragment = new FirstFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mode 1 shows the three save buttons and any other value hides them. INVISIBLE rather than
     * GONE keeps their space in the layout, so the screen does not shift when they appear after a
     * calculation.
     */
    public void setSaveButtonsVisibility(int mode) {
        if (mode == 1) {
            //show
            saveGramPriceButton.setVisibility(View.VISIBLE);
            savePriceGramButton.setVisibility(View.VISIBLE);
            saveKiloPriceButton.setVisibility(View.VISIBLE);
        } else {
            //hide
            saveGramPriceButton.setVisibility(View.INVISIBLE);
            savePriceGramButton.setVisibility(View.INVISIBLE);
            saveKiloPriceButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Counts the open invoice's items through DBHelper and allows a save when fewer than five
     * exist, or when the misc setting "pro" is exactly "yes"; otherwise it shows the purchase_pro
     * toast and returns false. With count 4 the result is true; with count 5 and "pro" left at
     * "no" both checks fail and the toast appears. It uses the invoiceId field as it stands, so
     * that value must have been loaded by refreshInvoiceViews or a save.
     */
    public boolean isWithinItemLimit() {
        boolean toReturn = false;
        dbHelper  = new DBHelper(context);
        int count = dbHelper.getTotalItems(invoiceId);
        String checkProVersion = settings.getMiscData("pro","no");
        // String.matches treats "yes" as a regular expression, which here matches only the whole
        // string "yes".
        if ((count > 4) && (checkProVersion.matches("yes"))){
            //unlock due to ad watch
            toReturn = true;
        }
        if (count < 5){
            toReturn = true;
        }
        if (!toReturn) {
            String msg = getResources().getString(R.string.purchase_pro);
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
        return toReturn;
    }

    /**
     * Asks before closing the open list, and only the positive button changes anything. The dialog
     * writes nothing to the database; it only clears the preference values that point to the open
     * invoice.
     */
    public  void confirmNewInvoice(){
        new AlertDialog.Builder(activity)
                .setTitle("Alert")
                .setMessage("Do you want to start new list?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The "Invoice" file holds the open invoice id and its dates.
                        SharedPreferences prefsInvoice = activity.getSharedPreferences("Invoice", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefsInvoice.edit();
                        // 0, as before the first save, marks that no list is open. The next save
                        // creates a fresh invoice instead of adding to the old one.
                        editor.putInt("invoice_id", 0);
                        editor.putString("invoice_date", "");
                        editor.putString("invoice_fdate", "");
                        editor.commit();
                        // Redraws the header at once, so it shows id 0 and an empty date.
                        refreshInvoiceViews();

                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //do nothing
                    }
                })
                .show();
    }

    /**
     * Reads the open invoice id and formatted date from the "Invoice" preferences, then fills the
     * header: labels come from string resources, the total from DBHelper.getDetailCount with the
     * current currency, and the item count from getTotalItems. For id 7 the bill number view shows
     * the purchase-number label followed by " 7". It needs rootView and currency set; the save
     * handlers call it after each insert so the totals stay current.
     */
    public void refreshInvoiceViews(){
        SharedPreferences prefs = context.getSharedPreferences("Invoice", Context.MODE_PRIVATE);
        invoiceId = prefs.getInt("invoice_id", 0);
        String invoiceFdate = prefs.getString("invoice_fdate", "");
        dbHelper = new DBHelper(context);


        itemCountView = rootView.findViewById(R.id.item_count);
        billNoView = rootView.findViewById(R.id.bill_no);
        String BILL_NO = getResources().getString(R.string.label_purchase_number);
        String BILL_DATE = getResources().getString(R.string.label_purchase_date);
        String GRAND_TOTAL = getResources().getString(R.string.label_grand_total);
        String TITEM = getResources().getString(R.string.label_total_item);


        billNoView.setText(BILL_NO + " " + invoiceId);
        billDateView = rootView.findViewById(R.id.bill_date);
        billDateView.setText(BILL_DATE + " " + invoiceFdate);

        totalAmountView = rootView.findViewById(R.id.total_amt);
        totalAmountView.setText(GRAND_TOTAL + " " + dbHelper.getDetailCount(invoiceId,currency));

        itemCountView = rootView.findViewById(R.id.item_count);
        itemCountView.setText(TITEM + " " + String.valueOf(dbHelper.getTotalItems(invoiceId)));

    }

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnFragmentInteractionListener, so mListener is set for the whole attached period.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FirstFragment.OnFragmentInteractionListener) {
            mListener = (FirstFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a Uri to the host; the null check covers calls made after onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
    }
    /**
     * Inflates start_menu, forces the invoice-list item visible and hides the remove-ad item.
     * super is called last, after this fragment's items are in place.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.start_menu, menu);
        MenuItem actionItem = menu.findItem(R.id.action_invoice_list);
        actionItem.setVisible(true);

        actionItem = menu.findItem(R.id.action_new_inv);

         actionItem = menu.findItem(R.id.action_remove_ad);
        AppSettings settings = new AppSettings();
        String purchasedStatus = settings.getMiscData("purchased", "no");
        actionItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated first because every lookup below, and refreshInvoiceViews, goes
        // through rootView. The Activity is kept for dialogs, toasts and intents, while its
        // application context serves preferences, the database and analytics.
        rootView = inflater.inflate(R.layout.fragment_first, container, false);
        settings = new AppSettings();
        //get the context
        activity = getActivity();
        context = activity.getApplicationContext();
        removeAdButton = rootView.findViewById(R.id.btn_remove_add);
        /// get local
        settings.set_local(activity);
        itemNameInput = rootView.findViewById(R.id.item_name);
        analytics = FirebaseAnalytics.getInstance(context);
        // Logs one select_content event with fixed values each time the view is created, marking
        // the calculator screen as opened.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ID");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Main");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "calculator");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        //check whether ad needs to be shown
        purchaseStatus = settings.getMiscData("purchased", "no");


        // Only the exact string "yes" for the purchased setting counts, so any other value,
        // including the default "no", loads the banner. When it is "yes", the banner container is
        // removed from the parent layout and the remove-ad button is set to GONE, so neither takes
        // space.
        if (!purchaseStatus.matches("yes")) {
            //show the ad
            settings.loadBannerAd(context,rootView);
        } else{
            //remove the ad
            RelativeLayout parentLayout = rootView.findViewById(R.id.parent_container);
            LinearLayout adHolder = rootView.findViewById(R.id.banner_container);
            parentLayout.removeView(adHolder);
            removeAdButton.setVisibility(View.GONE);
        }

        // Currency must be read before refreshInvoiceViews, which passes it to getDetailCount, and
        // before any calculation, which puts it in place of [CURR]; "$" is used when none is
        // stored.
        currency = settings.getMiscData("currency","$");
        //get the view details button
        viewDetailButton = rootView.findViewById(R.id.btn_view_detail);
        //refresh invoice view
        dbHelper = new DBHelper(context);
        refreshInvoiceViews();

        unit = "Gram";
        pricePerKgInput = rootView.findViewById(R.id.price_per_kg);
        weightOrPriceInput = rootView.findViewById(R.id.weight_or_price);

        itemCountView = rootView.findViewById(R.id.item_count);
        billNoView = rootView.findViewById(R.id.bill_no);
        billDateView = rootView.findViewById(R.id.bill_date);
        totalAmountView = rootView.findViewById(R.id.total_amt);

        //handlers
        //rate us
        RatingBar rateBar = rootView.findViewById(R.id.btn_rate);
        // Turns the rating bar into a plain link: returning true for every event consumes it, so
        // the stars never change under the finger.
        rateBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A tap ends when the finger lifts; only then is the store opened, once.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // If no app handles market: links, the same page opens through its web address
                // instead.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                return true;
            }
        });
        //calculate
        calcButton = rootView.findViewById(R.id.calc);
        // Reads both inputs, computes all three results from the same pair, writes each into its
        // label through a template and then shows the save buttons. When a field is empty,
        // unparsable, zero or negative, nothing is computed and the labels keep their previous
        // text.
        calcButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TextView txtPriceOfWeight = rootView.findViewById(R.id.lbl_price_of_weight);
                TextView txtWeightOfPrice = rootView.findViewById(R.id.lbl_weight_of_price);
                TextView txtPriceOfKilo = rootView.findViewById(R.id.lbl_price_of_kilo);

                // The keyboard is hidden first so it does not cover the results, even when the
                // input is then rejected.
                settings.hideKeyboard(activity);

                // matches("") is true only for an empty string, so both fields must hold text
                // before parsing; text that is no number, such as a lone ".", shows nothing.
                if ((!pricePerKgInput.getText().toString().matches("")) && (!weightOrPriceInput.getText().toString().matches(""))) {
                    try {
                        pricePerKg = Double.parseDouble(pricePerKgInput.getText().toString());
                        weight = Double.parseDouble(weightOrPriceInput.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // Both numbers must be strictly positive; this also keeps the divisor in
                    // weightOfPrice away from zero.
                    if ((pricePerKg > 0) && (weight > 0)) {
                        String priceWeightString = getResources().getString(R.string.price_of_weight);
                        String weightPriceString = getResources().getString(R.string.weight_of_price);
                        String priceKiloString = getResources().getString(R.string.price_of_kilo);

                        // [U] and [CURR] are replaced in the first two templates here; the kilo
                        // template gets only [W], [P] and [CURR] below, so it never receives the
                        // unit label.
                        priceWeightString = priceWeightString.replace("[U]", unit.toString());
                        weightPriceString = weightPriceString.replace("[U]", unit.toString());


                        priceWeightString = priceWeightString.replace("[CURR]", currency);
                        weightPriceString = weightPriceString.replace("[CURR]", currency);

                        // The rate per kg divided by 1000 gives the price per gram, multiplied by
                        // the grams entered. With 250 per kg and 400 entered: 0.25 × 400 = 100.00.
                        priceOfWeight = (pricePerKg / 1000) * weight;
                        // Reads the same number as an amount of money: 1000 / rate gives grams per
                        // unit of money. With 250 per kg and 400 entered: 4 × 400 = 1600.00 grams.
                        weightOfPrice = (1000 / pricePerKg) * weight;
                        // Reads the number as kilograms: with 250 per kg and 2 entered, 250 × 2 =
                        // 500.00.
                        priceOfKilo = pricePerKg * weight;


                        // [W] repeats the raw text the user typed, not the parsed value, and [P]
                        // is rounded to two decimals in the device's default locale, so the
                        // decimal separator may be a comma.
                        txtPriceOfWeight.setText(priceWeightString.replace("[W]", weightOrPriceInput.getText().toString())
                                .replace("[P]", String.format("%.2f", priceOfWeight))
                                .replace("[CURR]", currency));
                        txtWeightOfPrice.setText(weightPriceString.replace("[W]", weightOrPriceInput.getText().toString())
                                .replace("[P]", String.format("%.2f", weightOfPrice))
                                .replace("[CURR]", currency));
                        txtPriceOfKilo.setText(priceKiloString.replace("[W]", weightOrPriceInput.getText().toString())
                                .replace("[P]", String.format("%.2f", priceOfKilo))
                                .replace("[CURR]", currency));
                        // The calculation is the only place here that shows the save buttons;
                        // reset and every save hide them again, so a save uses the values from the
                        // last calculation.
                        setSaveButtonsVisibility(1);

                    }
                }
            }
        });
        //reset

        Button resetButton = rootView.findViewById(R.id.reset);
        // Clears both inputs, the item name and the three result labels, and hides the save
        // buttons so old results are not offered for saving.
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settings.hideKeyboard(activity);
                pricePerKgInput.setText("");
                weightOrPriceInput.setText("");
                TextView txtPriceOfWeight = rootView.findViewById(R.id.lbl_price_of_weight);
                TextView txtWeightOfPrice = rootView.findViewById(R.id.lbl_weight_of_price);
                TextView txtPriceOfKilo = rootView.findViewById(R.id.lbl_price_of_kilo);
                itemNameInput.setText("");

                txtPriceOfWeight.setText("");
                txtWeightOfPrice.setText("");
                txtPriceOfKilo.setText("");
                setSaveButtonsVisibility(0);
            }
        });
        saveGramPriceButton = rootView.findViewById(R.id.btn_save_gram_price);
        savePriceGramButton = rootView.findViewById(R.id.btn_save_price_gram);
        saveKiloPriceButton = rootView.findViewById(R.id.btn_save_kilo_price);
        // Saves the price-of-weight result: the typed grams with unit "gm", the rate per kg, and
        // priceOfWeight. Each save checks the item limit first, then either opens a new invoice or
        // appends to the open one, and in both cases redraws the header. The buttons are hidden
        // afterwards even when the limit blocked the save, so another save needs a new
        // calculation.
        saveGramPriceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isWithinItemLimit()) {
                    SharedPreferences prefsInvoice = context.getSharedPreferences("Invoice", Context.MODE_PRIVATE);
                    invoiceId = prefsInvoice.getInt("invoice_id", 0);
                    // Any id below 1 means no list is open. That covers the default 0, also
                    // written by confirmNewInvoice, and starts a new invoice here.
                    if (invoiceId < 1) {
                        //create a new invoice with default data
                        long unixTime = System.currentTimeMillis() / 1000L;
                        // A new invoice is stamped with the current time twice, as epoch seconds
                        // stored as text and as a day-month-year string for display; both also go
                        // into the preferences, so the header can show the date without a database
                        // read.
                        Calendar calendar = Calendar.getInstance();
                        Date date = calendar.getTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                        String fDate = formatter.format(date);

                        // The id returned by insertInvoice becomes the open list: it is used for
                        // the first detail and then stored under invoice_id, so later saves take
                        // the else branch and append.
                        invoiceId = dbHelper.insertInvoice(String.valueOf(unixTime), fDate, "Client", "na", "na", "0");
                        //now add details
                        String itemName = itemNameInput.getText().toString();
                        dbHelper.insertInvoiceDetail(invoiceId, weight, "gm", pricePerKg, priceOfWeight, itemName);
                        //update the shared preferences
                        SharedPreferences.Editor editor = prefsInvoice.edit();
                        editor.putInt("invoice_id", invoiceId);
                        editor.putString("invoice_date", String.valueOf(unixTime));
                        editor.putString("invoice_fdate", fDate);
                        editor.commit();
                        refreshInvoiceViews();
                    } else {
                        //invoice exists, so only add the detail
                        String itemName = itemNameInput.getText().toString();
                        dbHelper.insertInvoiceDetail(invoiceId, weight, "gm", pricePerKg, priceOfWeight, itemName);
                        refreshInvoiceViews();
                    }

                }
                setSaveButtonsVisibility(0);

            }
        });
        // Saves the weight-of-price result with the roles swapped: the computed grams in
        // weightOfPrice go where the other buttons pass the typed weight, and the typed number,
        // here an amount of money, goes where they pass the computed price. The unit stays "gm".
        savePriceGramButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isWithinItemLimit()) {
                    SharedPreferences prefsInvoice = context.getSharedPreferences("Invoice", Context.MODE_PRIVATE);
                    invoiceId = prefsInvoice.getInt("invoice_id", 0);
                    if (invoiceId < 1) {
                        //create a new invoice with default data
                        long unixTime = System.currentTimeMillis() / 1000L;
                        Calendar calendar = Calendar.getInstance();
                        Date date = calendar.getTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                        String fDate = formatter.format(date);

                        invoiceId = dbHelper.insertInvoice(String.valueOf(unixTime), fDate, "Client", "na", "na", "0");
                        //now add details
                        String itemName = itemNameInput.getText().toString();
                        dbHelper.insertInvoiceDetail(invoiceId, weightOfPrice, "gm", pricePerKg, weight, itemName);
                        //update the shared preferences
                        SharedPreferences.Editor editor = prefsInvoice.edit();
                        editor.putInt("invoice_id", invoiceId);
                        editor.putString("invoice_date", String.valueOf(unixTime));
                        editor.putString("invoice_fdate", fDate);
                        editor.commit();
                        refreshInvoiceViews();
                    } else {
                        //invoice exists, so only add the detail
                        String itemName = itemNameInput.getText().toString();
                        dbHelper.insertInvoiceDetail(invoiceId, weightOfPrice, "gm", pricePerKg, weight, itemName);
                        refreshInvoiceViews();
                    }

                }
                setSaveButtonsVisibility(0);

            }
        });
        // Saves the price-of-kilo result: the typed number with unit "kg" and priceOfKilo as the
        // computed price; the invoice is created or appended to in the same way as in the other
        // two save handlers.
        saveKiloPriceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isWithinItemLimit()) {
                    SharedPreferences prefsInvoice = context.getSharedPreferences("Invoice", Context.MODE_PRIVATE);
                    invoiceId = prefsInvoice.getInt("invoice_id", 0);
                    if (invoiceId < 1) {
                        //create a new invoice with default data
                        long unixTime = System.currentTimeMillis() / 1000L;
                        Calendar calendar = Calendar.getInstance();
                        Date date = calendar.getTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                        String fDate = formatter.format(date);

                        invoiceId = dbHelper.insertInvoice(String.valueOf(unixTime), fDate, "Client", "na", "na", "0");
                        //now add details
                        String itemName = itemNameInput.getText().toString();
                        dbHelper.insertInvoiceDetail(invoiceId, weight, "kg", pricePerKg, priceOfKilo, itemName);
                        //update the shared preferences
                        SharedPreferences.Editor editor = prefsInvoice.edit();
                        editor.putInt("invoice_id", invoiceId);
                        editor.putString("invoice_date", String.valueOf(unixTime));
                        editor.putString("invoice_fdate", fDate);
                        editor.commit();
                        refreshInvoiceViews();
                    } else {
                        //invoice exists, so only add the detail
                        String itemName = itemNameInput.getText().toString();
                        dbHelper.insertInvoiceDetail(invoiceId, weight, "kg", pricePerKg, priceOfKilo, itemName);
                        refreshInvoiceViews();
                    }


                }
                setSaveButtonsVisibility(0);

            }
        });
        viewDetailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BillDetailFragment fragment = new BillDetailFragment();
                settings.loadFragment(fragment,getFragmentManager());
            }
        });
        // The remove-ad button opens AddActivity, while the remove-ad menu item opens
        // RewardActivity.
        removeAdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //show the window for adding the ad;
                Intent intent = new Intent(activity,AddActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Each item id is compared separately: new-list asks for confirmation, three items swap in
     * another fragment through settings.loadFragment, and remove-ad starts RewardActivity. The
     * return value always comes from super, whether or not an item was handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_new_inv) {
            confirmNewInvoice();

        }
        if (id == R.id.action_main_menu) {
            //create fragment
            Fragment fragment = new MainMenuFragment();
            settings.loadFragment(fragment, getFragmentManager());
        }
        if (id == R.id.action_currency) {
            //create fragment
            Fragment fragment = new CurrencyFragment();
            settings.loadFragment(fragment, getFragmentManager());
        }
        if (id == R.id.action_invoice_list) {
            //create fragment
            Fragment fragment = new BilListFragment();
            settings.loadFragment(fragment, getFragmentManager());
        }
        if (id == R.id.action_remove_ad) {
            Intent intent = new Intent(activity,RewardActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when paging shows or hides the fragment; on becoming visible it re-reads the
     * purchased setting and loads the banner again unless that setting is exactly "yes". It relies
     * on settings, context and rootView set by onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            purchaseStatus = settings.getMiscData("purchased", "no");
            if (!purchaseStatus.matches("yes")) {
                //show the ad
                settings.loadBannerAd(context,rootView);
            }

        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Single callback the host must implement; onAttach enforces it and onButtonPressed is its
         * only caller here.
         */
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Shows saved invoices from the DBHelper database in a grid with a grand total, starting with
 * every invoice and narrowing to a single day picked from a date dialog. The list field is shared
 * with the adapter and refilled in place, so notifying the adapter and recomputing the total
 * redraws the screen. A banner ad is loaded unless the stored purchase flag is "yes"; if it is,
 * the banner container is removed instead. The options menu opens the calculator or chart fragment
 * through AppSettings.loadFragment. The host activity must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BilListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BilListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BilListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The same list object is handed to the adapter, so it must be refilled with clear and addAll
     * rather than reassigned.
     */
    public ArrayList<ClassInvoicelist> invoice_list = new ArrayList<ClassInvoicelist>();
    public View rootView;
    public Context context;
    public Activity activity;
    public String currencySymbol;

    public ImageView filterDateIcon;
    public DatePickerDialog datePickerDialog;
    public SimpleDateFormat dateFormat;
    public TextView fromDateView;
    public Calendar selectedCalendar;
    public DBHelper dbHelper;
    public FirebaseAnalytics firebaseAnalytics;
    public String purchasedStatus;
    public AppSettings appSettings;


    public BillListAdaptor billListAdapter;

    /**
     * Set in onAttach and cleared in onDetach; null while detached.
     */
    public OnFragmentInteractionListener mListener;

    public BilListFragment() {
        // Required empty public constructor
        this.setHasOptionsMenu(true);

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BilListFragment.
     */
    public static BilListFragment newInstance(String param1, String param2) {
        BilListFragment fragment = new BilListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host activity does not implement the listener, so the
        // fault shows up at once rather than on first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the uri to the host only while attached.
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
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.invoice_list_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.fragment_bil_list, container, false);
        filterDateIcon = rootView.findViewById(R.id.filter_date);
        fromDateView = rootView.findViewById(R.id.fromDateEtxt);
        activity = getActivity();
        // activity must be set first because both the context and the locale call come from it.
        context =  activity.getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "ID");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Maint");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "bill list");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);


        appSettings = new AppSettings();
        // Applies the saved language before any text is set on the views.
        appSettings.set_local(getActivity());
        currencySymbol = appSettings.getMiscData("currency", "$");

        purchasedStatus = appSettings.getMiscData("purchased", "no");

        if (!purchasedStatus.matches("yes")) {
            appSettings.loadBannerAd(context, rootView);
        } else {
            // With the banner container removed, the view with id linear loses its anchor above it
            // and is pinned to the parent's bottom instead.
            RelativeLayout rl = rootView.findViewById(R.id.parent_container);
            LinearLayout ll = rootView.findViewById(R.id.banner_container);
            rl.removeView(ll);
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.linear).getLayoutParams();
            mainLayoutParams.removeRule(RelativeLayout.ABOVE);
            mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // Locale.US keeps digits in day-month-year order as plain ASCII whatever the device
        // language, and the date filter passes strings in this format to the database.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        dbHelper =  new DBHelper(rootView.getContext());


        Calendar now = Calendar.getInstance();
        fromDateView.setText(dateFormat.format(now.getTime()));
        // Starts with every invoice; picking a date later replaces the contents with only that
        // day's invoices.
        invoice_list =  dbHelper.getInvoiceList();

        // Runs before the adapter is attached; it reads only invoice_list and the currency symbol.
        updateGrandTot(rootView);
        GridView gridView = rootView.findViewById(R.id.GridView);
        billListAdapter = new BillListAdaptor(rootView.getContext(), R.layout.item_layout_invoice_list, invoice_list, this);
        gridView.setAdapter(billListAdapter);

        filterDateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCalendar = Calendar.getInstance();
                fromDateView = rootView.findViewById(R.id.fromDateEtxt);
                fromDateView.setInputType(InputType.TYPE_NULL);
                fromDateView.requestFocus();
                Calendar newCalendar = Calendar.getInstance();
                datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // The picker gives a zero-based month, the same convention Calendar.set
                        // expects, so no adjustment is needed.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        fromDateView.setText(dateFormat.format(newDate.getTime()));
                        // Clears and refills the list the adapter already holds, so
                        // notifyDataSetChanged is enough to redraw the grid.
                        invoice_list.clear();


                        invoice_list.addAll(dbHelper.getInvoiceByDate(dateFormat.format(newDate.getTime())));

                        billListAdapter.notifyDataSetChanged();
                        updateGrandTot(rootView);


                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();

            }
        });


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The two checks are independent; each one replaces the fragment in frame_container and
        // adds the change to the back stack.
        if (id == R.id.action_calc) {
            FirstFragment firstFragment = new FirstFragment();
            appSettings.loadFragment(firstFragment, getFragmentManager());
        }
        if (id == R.id.action_invoice_chart) {
            ChartFragment chartFragment = new ChartFragment();
            appSettings.loadFragment(chartFragment, getFragmentManager());
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Sums each invoice total parsed as a float; totals "10.5" and "4.25" with the default
     * currency give "14.75 $". A total that is not a number throws NumberFormatException, and
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public void updateGrandTot(View v) {
        float grandtotal = 0;
        for (int i = 0; i < invoice_list.size(); i++) {
            grandtotal += Float.parseFloat(invoice_list.get(i).getTotal());
        }
        TextView grand = v.findViewById(R.id.total_amount);
        grand.setText(String.format("%.2f", grandtotal) + " " + currencySymbol);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Shows one invoice's line items and lets the user export them as an HTML bill. onCreateView reads
 * the current invoice id from AppSettings, loads the lines and the invoice header from DBHelper,
 * and fills a GridView through DetailViewAdaptor. updateGrandTot then recomputes the total, shows
 * it and writes it back to the database. The options menu either switches to another fragment or
 * calls exportInvoice, which rebuilds the bill from the same tables and hands the HTML to
 * generateNoteOnSD to save in the public Downloads folder. The fields settings, dbHelper,
 * activity, context and currency are assigned only in onCreateView, so export, permission checks
 * and totals depend on the view having been created first.
 */
package com.fenvimex.weightpricecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BillDetailFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BillDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BillDetailFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Line items of the displayed invoice; the same list backs the grid adapter and is summed by
     * updateGrandTot.
     */
    public ArrayList<ClassBillView> products = new ArrayList<ClassBillView>();
    public DBHelper dbHelper;
    public DetailViewAdaptor adapter;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null while the fragment is
     * detached.
     */
    public OnFragmentInteractionListener mListener;
    public FirebaseAnalytics analytics;
    public AppSettings settings;
    public Activity activity;
    public Context context;
    public String currency;
    /**
     * The value "yes" removes the banner ad; any other value, including the default "no", loads
     * it.
     */
    public String purchasedFlag;

    /**
     * Line items reloaded from the database on each export, kept apart from the displayed products
     * list.
     */
    public ArrayList<ClassBillView> productsExport = new ArrayList<ClassBillView>();

    public BillDetailFragment() {
        // Required empty public constructor
        setHasOptionsMenu(true);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BillDetailFragment.
     */
    public static BillDetailFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle under the keys param1 and param2.
        BillDetailFragment fragment = new BillDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Uses the activity field, so it needs onCreateView to have run; it returns true only for
     * PERMISSION_GRANTED.
     */
    public final boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(activity,
                WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Builds an HTML bill for invoiceId and saves it as bills_<id>.html. Header values and the
     * total come from getInvoiceById, rows come from getAllInvoiceDetail, labels come from string
     * resources, and the currency symbol comes from settings with "$" as the default. Everything
     * is joined as plain strings, so item names and values enter the HTML exactly as stored.
     */
    public void exportInvoice(final Integer invoiceId){

        //get invoice master details
        // Runs before any label is read from resources below.
        settings.set_local(activity);
        ClassInvoicelist currentInvoice = dbHelper.getInvoiceById(invoiceId);

        String invoice_date_value = currentInvoice.getDate();
        String invoice_id_value =  currentInvoice.getid();
        String grand_total_value =  currentInvoice.getTotal();

        String grand_total = " ";
        String bill_date = " ";   // using h2 tag
        String bill_no = " ";     // using h2 tag

        productsExport = dbHelper.getAllInvoiceDetail(String.valueOf(invoiceId));

        //get localized labels
        bill_date = getResources().getString(R.string.bill_date);
        String total_items = getResources().getString(R.string.total_items);
        grand_total = getResources().getString(R.string.total);
        String item_name = getResources().getString(R.string.item_name);
        String weight = getResources().getString(R.string.weight_qty);
        String price = getResources().getString(R.string.price);
        String total_amt = getResources().getString(R.string.amount);
        // Incremented once per row, so after the loop it equals the row count and is reused as the
        // item count in the footer; with no lines the table has only the header and footer rows
        // and the count is 0.
        int sn = 0;
        String curr_sym = settings.getMiscData("currency", "$");


        String table_row_item = "";
        for (ClassBillView item : productsExport) {
            sn++;
            table_row_item += "<tr>";
            table_row_item += "<td>" + sn + "</td>";
            table_row_item += "<td>" + item.getItemName().toString() + "</td>";
            // The quantity is followed by the line's own unit, while price and amount are followed
            // by the currency symbol.
            table_row_item += "<td align='right'>" + item.getquantity().toString() + " " + item.getunit().toString() + "</td>";
            table_row_item += "<td align='right'>" + item.getprice_per_kg().toString() + " " +  curr_sym + "</td>";
            table_row_item += "<td align='right'>" + item.getresult().toString() + " " + curr_sym + "</td>";
            table_row_item += "</tr>";
        }

        // Built while grand_total still holds the bare label, so the footer shows e.g. "Total" and
        // "125.50" with no symbol; the heading version of the total is made further down.
        String table_footer = "";
        table_footer += "<tr >";
        table_footer += "<td style='background-color:#F1F1F1;border:1px solid #cccccc'><strong></strong></td>";
        table_footer += "<td style='background-color:#F1F1F1;border:1px solid #cccccc'><strong>" + total_items + "</strong></td>";
        table_footer += "<td style='background-color:#F1F1F1;border:1px solid #cccccc'><strong>" + sn + "</strong></td>";
        table_footer += "<td style='background-color:#F1F1F1;border:1px solid #cccccc'><strong>" + grand_total + "</strong></td>";
        // The stored invoice total is used as it is rather than a sum of the rows, so it shows
        // whatever updateGrandTot last saved.
        table_footer += "<td style='background-color:#F1F1F1;border:1px solid #cccccc'><strong>" + grand_total_value + "</strong></td>";
        table_footer += "</tr>";

        // The table is closed here, in the footer, after the header row and the item rows have
        // been appended to html.
        table_footer += "</table>";

        bill_date += ": " + invoice_date_value;
        bill_no = "bill No: " + invoice_id_value;

        // e.g. label "Total", value "125.50" and symbol "$" give "Total: 125.50 $".
        grand_total += ": " + grand_total_value + " " + curr_sym;

        bill_date = "<right><h2>" + bill_date + "</h2></right>";
        bill_no = "<right><h2>" + bill_no + "</h2></right>";
        grand_total = "<right><h2>" + grand_total + "</h2></right>";

        String html = "<html>";

        html += "<head>";
        html += "<meta charset='UTF-8'>";
        html += "<style>";
        html += "th {";
        html += "    font-size:28px;";
        html += "}";
        html += "td {";
        html += "    font-size:28px;";
        html += "}";
        html += "</style>";
        html += "<title>Weight Price Calculator</title>";
        html += "</head>";
        html += "<body>";

        html += "<br/>";
        html += "<br/>";
        html += "<br/>";

        html += bill_date;
        html += bill_no;
        html += grand_total;
        html += "<br/>";

        html += "<table width='100%' cellspacing='4' cellspadding='4'>";
        html += "<tr>";
                html += "<td style='background-color:#F1F1F1;border:1px solid #cccccc'><strong>Sn</strong></td>";
                html += "<td style='background-color:#F1F1F1;border:1px solid #cccccc'><strong>" + item_name + "</strong></td>";
                html += "<td style='background-color:#F1F1F1;border:1px solid #cccccc' align='right'><strong>" + weight + "</strong></td>";
                html += "<td style='background-color:#F1F1F1;border:1px solid #cccccc' align='right' ><strong>" + price + "</strong></td>";
                html += "<td style='background-color:#F1F1F1;border:1px solid #cccccc'  align='right'><strong>" + total_amt + "</strong></td>";
        html += "</tr>";
        // Item rows follow the header row; table_footer then adds the totals row and closes the
        // table.
        html += table_row_item;

        html += table_footer;

        // The file name depends only on the invoice id, so exporting the same invoice again writes
        // to the same name.
        generateNoteOnSD(context, "bills_" + invoice_id_value + ".html", html);

    }
    /**
     * When Android reports that a rationale should be shown, because the user refused before, only
     * a toast appears and no new request is made. Otherwise the system dialog is requested with
     * code 100, which onRequestPermissionsResult checks.
     */
    public final void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "Write External Storage permission allows us to save files. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{WRITE_EXTERNAL_STORAGE}, 100);
        }
    }
    /**
     * On an IOException the error is logged and the user is told the export failed. The success
     * toast appears only after the file has been written and closed.
     */
    public void generateNoteOnSD(Context context, String sFileName, String sBody) {
        try
        {
            // Downloads on shared external storage; writing there needs the storage permission
            // that onCreateView asks for from Android M on.
            File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File root = new File(sdCard, sFileName);
            // FileWriter on a File replaces any existing file of that name instead of appending to
            // it.
            FileWriter writer = new FileWriter(root);
            try {
                writer.append(sBody);
                writer.flush();
            } finally {
                // Closed in finally so the handle is released even if append or flush throws; the
                // exception still reaches the catch below.
                writer.close();
            }
            Uri uri = Uri.fromFile(root);
            Log.v("xxx url ", uri.toString());
            Toast.makeText(activity, "Your invoice has been exported to " + uri.toString() + " Now you can share this file", Toast.LENGTH_LONG).show();
        }
        catch(IOException e)
        {
            Log.v("xxxx url ", e.toString());
            e.printStackTrace();
            Toast.makeText(activity, "Your invoice could not be exported: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host activities must implement the listener; any other host fails here at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(Uri uri) {
        // Guards against calls made after onDetach has cleared the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the invoice menu whose items onOptionsItemSelected handles.
        inflater.inflate(R.menu.invoice_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settings = new AppSettings();
        settings.set_local(getActivity());

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bill_detail, container, false);

        // Kept for the permission checks, toasts and export, which run outside this method.
        activity = getActivity();
        context = view.getContext();

        //load ads if needed
        purchasedFlag = settings.getMiscData("purchased", "no");
        // matches tests the whole string as a regular expression, so only exactly "yes" counts as
        // purchased.
        if (!purchasedFlag.matches("yes")) {
            settings.loadBannerAd(context, view);
        } else {
            // Without a banner, the main container is re-anchored from above the banner to the
            // bottom of the parent, so it fills the freed space.
            RelativeLayout parent_container = view.findViewById(R.id.parent_container);
            LinearLayout bannerContainer = view.findViewById(R.id.banner_container);
            parent_container.removeView(bannerContainer);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout mainContainer = view.findViewById(R.id.linear);

            RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
            mainLayoutParams.removeRule(RelativeLayout.ABOVE);
            mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        //end of load ads

        //firebase events.. send
        analytics = FirebaseAnalytics.getInstance(context);
        Bundle am_bundle = new Bundle();
        am_bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ID");
        am_bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Main");
        am_bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "bill detail");
        // Logs a select_content event each time the view is created, tagging the screen as "bill
        // detail".
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, am_bundle);

        //get currency
        currency = settings.getMiscData("currency", "$");

        //update local data..
        Integer invoice_id = settings.get_current_invoice();


        dbHelper = new DBHelper(view.getContext());
        // Lines of the invoice set as current in AppSettings, for example by BillListAdaptor just
        // before it opens this fragment.
        products = dbHelper.getAllInvoiceDetail(String.valueOf(invoice_id));

        ClassInvoicelist invoiceList = dbHelper.getInvoiceById(invoice_id);

        TextView tvDate = view.findViewById(R.id.bill_date);
        tvDate.setText(invoiceList.getDate());

        // The same TextView variable is reused for the date, number and total views.
        tvDate = view.findViewById(R.id.bill_no);
        tvDate.setText("# " + invoiceList.getid());

        tvDate = view.findViewById(R.id.total_amount);
        // This stored total is replaced when updateGrandTot recomputes it from the lines just
        // below.
        tvDate.setText(invoiceList.getTotal());

        GridView grid = view.findViewById(R.id.GridView);
        // The fragment itself is passed to the adapter, while BillViewActivity passes null
        // instead.
        adapter = new DetailViewAdaptor(view.getContext(), R.layout.item_layout_detail_view, products, this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                ClassBillView tempProduct = (ClassBillView) parent.getItemAtPosition(i);
                String invoice_id = tempProduct.getinvoice_id();
            }
        });

        //calc grand total
        updateGrandTot(view);



        //request storage permission if not granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Runtime permission requests exist only from Android M on; below that the permission
            // is granted at install. The answer is only logged, so export is not blocked, and a
            // failed write is reported by the catch in generateNoteOnSD.
            if (!checkStoragePermission()) { // Checking permission status
                requestStoragePermission();
            }
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Each check compares the same id, so at most one branch runs; the calculator and invoice
        // list items replace this fragment through settings.loadFragment.
        if (id == R.id.action_calc) {
            Fragment fragment = new FirstFragment();
            settings.loadFragment(fragment, getFragmentManager());
        }

        if (id == R.id.action_invoice_export) {
            // Exports the invoice currently set in settings, which is the id this view loaded
            // unless it has changed since.
            exportInvoice(settings.get_current_invoice());
        }
        if (id == R.id.action_invoice_list) {
            Fragment fragment = new BilListFragment();
            settings.loadFragment(fragment, getFragmentManager());
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 100 is the request code passed in requestStoragePermission.
            case 100:
                boolean
                        writeStoragePermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (writeStoragePermission) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Sums the displayed lines and shows the sum with two decimals plus the currency, along with
     * the line count. It then stores the sum as the invoice total. It needs dbHelper, settings and
     * currency from onCreateView, and a view that contains total_amount and total_items.
     */
    public void updateGrandTot(View view){
        float total = 0;
        // The lines were loaded for the current invoice, so with no lines its total 0 is stored
        // against that id; otherwise invoice_id ends up as the id of the last line.
        String invoice_id = String.valueOf(settings.get_current_invoice());

        for(int i=0; i<products.size(); i++){
            ClassBillView tempProduct = products.get(i);

            invoice_id = tempProduct.getinvoice_id();

            // The units "gm", "kg" and "Qty" add the line's result, and any other unit adds its
            // quantity. matches needs the whole string, so "Kg" falls to the last case. For
            // example, lines (kg, result "12.5") and (box, quantity "3") give 15.5. A non-numeric
            // string makes parseFloat throw NumberFormatException.
            total += tempProduct.getunit().matches("gm") ? Float.parseFloat(tempProduct.getresult()) : tempProduct.getunit().matches("kg") ? Float.parseFloat(tempProduct.getresult()) : tempProduct.getunit().matches("Qty") ? Float.parseFloat(tempProduct.getresult()) : Float.parseFloat(tempProduct.getquantity());

        }

        TextView tvTotal = view.findViewById(R.id.total_amount);
        // Two decimals in the default locale, e.g. 15.5 with "$" shows "15.50 $".
        tvTotal.setText(String.format("%.2f", total) + " " + currency);

        TextView item_total = view.findViewById(R.id.total_items);
        item_total.setText(String.valueOf(products.size()));

        //update invoice total in invoicelist
        dbHelper.updateInvoiceTotal(invoice_id, total);
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
